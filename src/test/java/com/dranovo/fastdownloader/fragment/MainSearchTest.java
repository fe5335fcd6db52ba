/*
 * Robolectric tests for the search bar on MainActivity and the result pages it opens in
 * NewWindowActivity. They cover text search from the button and the Done key with paging, channel
 * search with the kept radio choice, history suggestions while typing, and voice results. Each
 * search is checked through searchIntent, which removes the next started activity and requires a
 * SEARCH page in NewWindowActivity. The captured intent is then used to build the result page.
 * click and layout are package-private helpers that VimeoCategoriesTest also uses.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.speech.RecognizerIntent;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.NewWindowActivity;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainSearchTest extends HostTest {

    /** Job 2: button and Done key save the query and open SEARCH; the list pages on scroll; empty text is refused. */
    @Test
    public void searchSavesQueryAndListsPagedResults() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AutoCompleteTextView field = main.findViewById(R.id.autocomplete);
        main.findViewById(R.id.search).performClick();
        // With the field empty the button only shows a toast, and no activity is started.
        assertEquals(main.getString(R.string.empty_query), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        field.setText("jazz");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The Done key starts the same search as the button, with the typed text as EXTRA_QUERY.
        assertEquals("jazz", searchIntent(main).getStringExtra("EXTRA_QUERY"));
        field.setText("nature");
        main.findViewById(R.id.search).performClick();
        Intent intent = searchIntent(main);
        assertEquals("nature", intent.getStringExtra("EXTRA_QUERY"));
        // the ad pacing counts the two button taps, not the Done key
        assertEquals(3, ((MainSearch) main.getSupportFragmentManager().findFragmentById(R.id.main)).appSettings.adCounter);
        // History is written apart from the search intent, so the test polls the provider until
        // both queries are there.
        idleUntil("history saved", () -> history(main).containsAll(Arrays.asList("jazz", "nature")));

        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        AbsListView list = page.findViewById(R.id.grid);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main) instanceof VimeoSearch);
        // The first page holds 25 results, and the top one is checked by title.
        idleUntil("page 1", () -> list.getAdapter().getCount() == 25);
        assertEquals("Nature meditation, ten minutes", ((Track) list.getAdapter().getItem(0)).getTitle());
        // Selecting the last of the 25 rows and laying the list out brings the end into view,
        // which should load the next page. 30 rows means five more were added.
        list.setSelection(24);
        layout(list);
        idleUntil("page 2", () -> list.getAdapter().getCount() == 30);
        for (int i = 0; i < 30; i++) {
            // All 30 titles, from both pages, must contain the query, compared in lower case.
            assertTrue(((Track) list.getAdapter().getItem(i)).getTitle().toLowerCase().contains("nature"));
        }
    }

    /** Job 3: the Channel radio is kept, the search lists channels and a tap opens that channel's page. */
    @Test
    public void channelSearchListsChannelsAndOpensOne() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        // The radio is clicked in one activity and checked in a new one, so the choice has to be
        // stored and not only held in the view.
        first.findViewById(R.id.radioChannel).performClick();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(R.id.radioChannel, ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());

        ((AutoCompleteTextView) main.findViewById(R.id.autocomplete)).setText("nature");
        main.findViewById(R.id.search).performClick();
        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, searchIntent(main)).setup().get();
        // With Channel chosen, the same SEARCH intent puts VimeoSearchChannel in R.id.main instead
        // of VimeoSearch.
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main) instanceof VimeoSearchChannel);
        AbsListView list = page.findViewById(R.id.grid);
        idleUntil("channels", () -> list.getAdapter().getCount() == 1);
        assertEquals("Nature Lovers", ((Track) list.getAdapter().getItem(0)).getTitle());

        click(list, 0);
        Intent channel = shadowOf(page).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(PageType.CHANNEL, channel.getSerializableExtra("EXTRA_TYPE"));
        // The opened page gets type CHANNEL and a track whose channel id is /channels/1001.
        assertEquals("/channels/1001", ((Track) channel.getParcelableExtra("EXTRA_TRACK")).getChannelId());
    }

    /** Job 4: typing offers the saved queries containing the text, newest first. */
    @Test
    public void typingSuggestsMatchingHistoryNewestFirst() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Two of the three queries contain natu. Their dates put wild nature in March before
        // nature walk in January, and jazz must not be offered.
        String[][] saved = {{"nature walk", "2024-01-01 10:00:00"}, {"jazz", "2024-02-01 10:00:00"}, {"wild nature", "2024-03-01 10:00:00"}};
        for (String[] row : saved) {
            ContentValues values = new ContentValues();
            values.put("name", row[0]);
            values.put("date_added", row[1]);
            main.getContentResolver().insert(MyProvider.SEARCH_URI, values);
        }
        AutoCompleteTextView field = main.findViewById(R.id.autocomplete);
        field.requestFocus();
        field.setText("natu");
        CursorAdapter adapter = (CursorAdapter) field.getAdapter();
        idleUntil("suggestions", () -> adapter.getCount() == 2);
        // convertToString gives the text the field would take for that suggestion row.
        assertEquals("wild nature", adapter.convertToString((Cursor) adapter.getItem(0)).toString());
        assertEquals("nature walk", adapter.convertToString((Cursor) adapter.getItem(1)).toString());
    }

    /** Job 5: recogniser results are offered in a list, a pick fills the field and searches; none gives nothing_found. */
    @Test
    public void voiceResultsOfferedPickSearchesEmptyGivesNothingFound() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.voiceButton).performClick();
        // The voice button starts the recogniser for a result, and that request is fed back with
        // two results.
        Intent voice = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        shadow.receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("nature walk", "nature wok"))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is a ListView whose adapter holds the recogniser results.
        ListView choices = (ListView) shadowOf(dialog).getView();
        assertEquals(2, choices.getAdapter().getCount());
        // Any activity already queued is removed, so the next one read is the search that the pick
        // starts.
        shadow.getNextStartedActivity();
        click(choices, 1);
        assertEquals("nature wok", ((AutoCompleteTextView) main.findViewById(R.id.autocomplete)).getText().toString());
        assertEquals("nature wok", searchIntent(main).getStringExtra("EXTRA_QUERY"));
        // Picking a result fills the field, starts a search with it and dismisses the dialog.
        assertFalse(dialog.isShowing());

        main.findViewById(R.id.voiceButton).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>()));
        assertEquals(main.getString(R.string.nothing_found), ShadowToast.getTextOfLatestToast());
        // The latest dialog is still the earlier one, so an empty result opens no new dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static Intent searchIntent(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks a
        // newly started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PageType.SEARCH, intent.getSerializableExtra("EXTRA_TYPE"));
        return intent;
    }

    private static List<String> history(Activity activity) {
        List<String> names = new ArrayList<>();
        // All saved names are read in provider order; callers check only membership.
        try (Cursor c = activity.getContentResolver().query(MyProvider.SEARCH_URI, new String[]{"name"}, null, null, null)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }

    static void click(AbsListView list, int position) {
        // The row view comes from the adapter and not from laid-out children, so this works on a
        // list that was never laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    static void layout(AbsListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Exact 480 by 800 bounds let the list create its children and react to the current
        // selection.
        list.layout(0, 0, 480, 800);
    }
}
