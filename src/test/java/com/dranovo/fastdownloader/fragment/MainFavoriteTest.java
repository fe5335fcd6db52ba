/*
 * Robolectric tests for the Favorites page, where a spinner picks all videos or one playlist and
 * icons open drag, rename and delete dialogs. openFavorites builds MainActivity, makes two
 * playlists (three videos in Music, one in Travel) and opens the page. It stores the activity in
 * main, which choices, rows and favorites read, so every test calls it first. Dialog actions go
 * through dialog, which clicks an icon and returns the newest AlertDialog, and confirm, which
 * clicks OK and runs the queued main-looper work.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.adapter.DragListAdapter;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainFavoriteTest extends HostTest {
    /**
     * Set only by openFavorites, so the helpers that read it are valid only after that call.
     */
    private MainActivity main;

    private Spinner openFavorites() {
        main = Robolectric.setupActivity(MainActivity.class);
        MySql.createPlaylist(main, "Music");
        MySql.createPlaylist(main, "Travel");
        // Tracks are built with MainLastViewTest.video, so their ids take the /videos/ form that
        // helper gives.
        MySql.addToPlaylist(main, MainLastViewTest.video("4100033", "City jazz trio live"), "Music");
        MySql.addToPlaylist(main, MainLastViewTest.video("4100034", "Late night jazz session"), "Music");
        MySql.addToPlaylist(main, MainLastViewTest.video("4100043", "Lo-fi beats to study to"), "Music");
        MySql.addToPlaylist(main, MainLastViewTest.video("4100046", "Tokyo city timelapse"), "Travel");
        main.findViewById(R.id.pageFavorites).performClick();
        // The page switch is finished once MainFavorite holds R.id.main; only then is the spinner
        // looked up.
        idleUntil("favorites page", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof MainFavorite);
        return main.findViewById(R.id.spinnerPlaylist);
    }

    private static List<String> items(Adapter adapter, String column) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A null column means the items are plain strings, as in the spinner's adapter.
            // Otherwise each item is a Cursor, and the named column is read from the row the
            // adapter returns.
            names.add(column == null ? (String) item : ((Cursor) item).getString(((Cursor) item).getColumnIndex(column)));
        }
        return names;
    }

    private List<String> choices() {
        return items(((Spinner) main.findViewById(R.id.spinnerPlaylist)).getAdapter(), null);
    }

    private List<String> rows() {
        // Rows come from the track_name column of the grid adapter's cursor, so they follow
        // whichever choice the spinner shows.
        return items(((AbsListView) main.findViewById(R.id.grid)).getAdapter(), "track_name");
    }

    private int favorites(String playlist) {
        // The count goes straight to the provider, so it checks what is stored and not what the
        // page shows.
        try (Cursor c = main.getContentResolver().query(MyProvider.FAVORITE_URI, null, "playlist_name = ?",
                new String[]{playlist}, null)) {
            return c.getCount();
        }
    }

    private static AlertDialog dialog(MainActivity main, int icon) {
        main.findViewById(icon).performClick();
        // The newest AlertDialog is taken to be the one the click opened, so two dialog clicks
        // must not overlap.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refreshedTo(String... expected) {
        idleUntil("choices " + Arrays.toString(expected), () -> {
            // Each check moves the main looper clock on one second first, so refreshes posted with
            // a delay get to run before the choices are compared.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return choices().equals(Arrays.asList(expected));
        });
    }

    private void drag(int from, int to) {
        AlertDialog drag = dialog(main, R.id.favoriteDrag);
        ((DragListAdapter) ((DragSortListView) drag.findViewById(R.id.grid)).getInputAdapter()).drop(from, to);
        confirm(drag);
    }

    /** Job 17: the spinner offers all videos and each playlist; drag then OK saves playlist and all-videos order. */
    @Test
    public void spinnerListsPlaylistsAndDragSavesOrder() {
        Spinner spinner = openFavorites();
        // All videos always comes first, then the playlists in creation order; the four rows are
        // all added tracks.
        assertEquals(Arrays.asList("All videos", "Music", "Travel"), choices());
        assertEquals(4, rows().size());
        spinner.setSelection(1);
        assertEquals(Arrays.asList("City jazz trio live", "Late night jazz session", "Lo-fi beats to study to"), rows());
        // Moving index 0 to index 2 takes City jazz trio live from the top to the bottom, which
        // gives Late, Lo-fi, City.
        drag(0, 2);
        idleUntil("Music reordered", () -> rows().equals(Arrays.asList(
                "Late night jazz session", "Lo-fi beats to study to", "City jazz trio live")));

        ((Spinner) main.findViewById(R.id.spinnerPlaylist)).setSelection(0);
        // Moving index 3 to index 0 brings Tokyo city timelapse to the top. The expected list
        // shows the other three in their added order, so the Music reorder left the all-videos
        // order as it was.
        drag(3, 0);
        idleUntil("all videos reordered", () -> rows().equals(Arrays.asList("Tokyo city timelapse",
                "City jazz trio live", "Late night jazz session", "Lo-fi beats to study to")));
    }

    /** Job 17: renaming a playlist refuses the same and an empty name, then renames it with its tracks. */
    @Test
    public void renamePlaylist() {
        openFavorites().setSelection(1);
        // Each pair is the new name and the toast expected after OK; null means no toast at all,
        // which the reset before each confirm lets the test check. A single space counts as an
        // empty name.
        String[][] attempts = {{"Music", main.getString(R.string.msg_nothing_update)},
                {" ", main.getString(R.string.msg_cannot_edit_empty_filed)}, {"Songs", null}};
        for (String[] attempt : attempts) {
            AlertDialog rename = dialog(main, R.id.favoriteRename);
            EditText name = rename.findViewById(R.id.titleEdit);
            // The field shows Music on every try, because the two refused renames leave the name
            // as it was.
            assertEquals("Music", name.getText().toString());
            name.setText(attempt[0]);
            ShadowToast.reset();
            confirm(rename);
            assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
        }
        // The renamed playlist keeps its place between All videos and Travel, and its three tracks
        // move with it.
        refreshedTo("All videos", "Songs", "Travel");
        assertEquals(3, favorites("Songs"));
        assertEquals(0, favorites("Music"));
    }

    /** Job 17: an update that comes just before the page is left stops waiting for the page once it is gone. */
    @Test
    public void leavingPageStopsUpdateRetries() {
        openFavorites();
        // The update broadcast is sent and the page is left at once, before any queued work runs.
        main.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
        main.findViewById(R.id.pageDownloads).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds a next task time of zero means nothing is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** Job 17: deleting a playlist with its videos drops them; without, keeps them among all videos. */
    @Test
    public void deletePlaylistWithAndWithoutVideos() {
        // Index 2 is Travel, which holds only the Tokyo video.
        openFavorites().setSelection(2);
        AlertDialog delete = dialog(main, R.id.favoriteDelete);
        ((CheckBox) delete.findViewById(R.id.checkboxIsRemoveItems)).setChecked(true);
        confirm(delete);
        refreshedTo("All videos", "Music");
        assertEquals(3, rows().size());

        ((Spinner) main.findViewById(R.id.spinnerPlaylist)).setSelection(1);
        // The box is left as the dialog shows it, so this deletes Music without its videos.
        confirm(dialog(main, R.id.favoriteDelete));
        refreshedTo("All videos");
        // All three Music tracks stay in the all-videos list after their playlist is gone.
        assertEquals(3, rows().size());
        assertEquals(3, favorites(""));
    }
}
