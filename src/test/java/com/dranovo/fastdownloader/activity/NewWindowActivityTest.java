/*
 * Checks the search page of NewWindowActivity in two ways. Its sort dialog saves the choice both
 * to preferences and to the static BaseActivity.sSortOrder, then swaps in a new search fragment.
 * Its retry view appears after a failed load. Both tests compare the fragment in R.id.main before
 * and after a choice to tell a reload from a no-op. Sort state and the API URL property are shared
 * between tests, so the second test sets both itself and restores the URL in a finally block.
 */
package com.dranovo.fastdownloader.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.fragment.VimeoSearch;
import com.dranovo.fastdownloader.model.Constant;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewWindowActivityTest extends HostTest {

    /** Job 6: a sort choice is saved and the search page reloads in the stand-in's order for it. */
    @Test
    public void sortChoiceSavedAndPageReloadedInThatOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewWindowActivity.class)
                .putExtra("EXTRA_QUERY", "nature").putExtra("EXTRA_TYPE", PageType.SEARCH);
        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, intent).setup().get();
        // Kept to detect the reload: a new sort choice must put a different fragment instance into
        // the container.
        Fragment before = page.getSupportFragmentManager().findFragmentById(R.id.main);
        idleUntil("relevant order", () -> rows(page).getAdapter().getCount() == 25);
        assertEquals("Nature meditation, ten minutes", title(page, 0));

        View sort = page.findViewById(R.id.menuSorting);
        assertEquals(View.VISIBLE, sort.getVisibility());
        sort.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = shadowOf(dialog).getView().findViewById(R.id.grid);
        assertEquals(4, choices.getAdapter().getCount());
        // Choosing position 3 of 4 must close the dialog, store 3 under PREF_SEARCH_ORDERS and set
        // the static order to the same value.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        assertFalse(dialog.isShowing());
        assertEquals(3, MyUtils.getGlobalPrefInt(page, Constant.PREF_SEARCH_ORDERS, 0));
        assertEquals(3, BaseActivity.sSortOrder);

        idleUntil("date order", () -> page.getSupportFragmentManager().findFragmentById(R.id.main) != before
                && rows(page).getAdapter().getCount() == 25);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.main) instanceof VimeoSearch);
        assertEquals("Nature documentary: life of the otter", title(page, 0));
        // Compares each row's publish string with the one after it, so the 25 rows must never rise
        // in that string order.
        for (int i = 1; i < 25; i++) {
            Track newer = (Track) rows(page).getAdapter().getItem(i - 1), older = (Track) rows(page).getAdapter().getItem(i);
            assertTrue(newer.getPublisgedAt().compareTo(older.getPublisgedAt()) >= 0);
        }
    }

    /** Job 2/6 rules: a failed load shows the retry view and a tap reloads; the sort dialog checks the saved order and re-choosing it only closes. */
    @Test
    public void failedLoadRetriesAndSameSortDoesNotReload() {
        // Saved and static order are both set to 3 first, so the dialog should open with 3 checked
        // and re-choosing 3 should not reload.
        MyUtils.putGlobalPrefInt(RuntimeEnvironment.getApplication(), Constant.PREF_SEARCH_ORDERS, 3);
        BaseActivity.sSortOrder = 3;
        NewWindowActivity page;
        View retry;
        // The API URL points where the load is expected to fail, which brings up the retry view.
        // The finally restores the stub URL before the retry tap, so the reload succeeds.
        System.setProperty("vimeo.api.url", "http://127.0.0.1:9");
        try {
            page = Robolectric.buildActivity(NewWindowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    NewWindowActivity.class).putExtra("EXTRA_QUERY", "nature").putExtra("EXTRA_TYPE", PageType.SEARCH)).setup().get();
            // The retry view is taken as the second child of the grid's parent.
            retry = ((ViewGroup) rows(page).getParent()).getChildAt(1);
            idleUntil("retry view", () -> retry.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("vimeo.api.url", server.url());
        }
        assertEquals(page.getString(R.string.dialog_fail_load), ((TextView) retry).getText().toString());
        retry.performClick();
        idleUntil("reloaded", () -> rows(page).getAdapter().getCount() == 25);
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals("Nature documentary: life of the otter", title(page, 0));

        Fragment before = page.getSupportFragmentManager().findFragmentById(R.id.main);
        page.findViewById(R.id.menuSorting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = shadowOf(dialog).getView().findViewById(R.id.grid);
        assertEquals(3, choices.getCheckedItemPosition());
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        assertFalse(dialog.isShowing());
        // After idling, the same fragment instance must still be in place, which shows that
        // re-choosing the current order only closes the dialog.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertSame(before, page.getSupportFragmentManager().findFragmentById(R.id.main));
    }

    /**
     * Reads the grid from whichever fragment is in R.id.main now, so after a reload it follows the
     * new fragment.
     */
    private static AbsListView rows(NewWindowActivity page) {
        return (AbsListView) page.getSupportFragmentManager().findFragmentById(R.id.main).getView().findViewById(R.id.grid);
    }

    private static String title(NewWindowActivity page, int position) {
        return ((Track) rows(page).getAdapter().getItem(position)).getTitle();
    }
}
