/*
 * Runs one end-to-end playback check under Robolectric. A search page opens its first result, the
 * Last viewed tab replays it, and the Downloads tab opens a local file. Each step clicks row 0 of
 * a grid and checks the ACTION_VIEW intent that the activity started. The steps share the app's
 * database, so their order matters: the Last viewed tab can show one row only after the search
 * click has recorded it, and the Downloads tab shows the row that MySql.addToDownload inserted
 * just before.
 */
package com.dranovo.fastdownloader.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AbsListView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.NewWindowActivity;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.fragment.MainDownload;
import com.dranovo.fastdownloader.fragment.MainLastView;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PlayTest extends HostTest {

    /**
     * Polls until the activity has started another activity, then requires that intent to be
     * ACTION_VIEW. The intent is kept in a one-slot array because the lambda may capture only
     * effectively final locals. Robolectric's getNextStartedActivity removes the intent it
     * returns, so a later call sees only activities started after this one.
     */
    private static Intent player(Activity activity) {
        Intent[] started = new Intent[1];
        idleUntil("player started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        return started[0];
    }

    /**
     * Counts the rows behind MyProvider.LAST_VIEW_URI; try-with-resources closes the cursor on
     * return.
     */
    private static int lastViewed(Activity activity) {
        try (Cursor c = activity.getContentResolver().query(MyProvider.LAST_VIEW_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Clicks the tab, then waits until two things hold: the fragment in R.id.main is of the
     * expected type, and the grid's adapter holds exactly rows items. The click that follows
     * therefore lands on loaded data, not on a grid that has not yet been filled.
     */
    private static AbsListView page(MainActivity main, int tab, Class<?> type, int rows) {
        main.findViewById(tab).performClick();
        idleUntil(type.getSimpleName(), () -> type.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.main))
                && ((AbsListView) main.findViewById(R.id.grid)).getAdapter().getCount() == rows);
        return main.findViewById(R.id.grid);
    }

    /** Job 13: a search result plays its 360p stream and is recorded once; last viewed replays; a downloaded file opens. */
    @Test
    public void playsFromSearchLastViewedAndDownloads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        NewWindowActivity search = Robolectric.buildActivity(NewWindowActivity.class, new Intent()
                .putExtra("EXTRA_TYPE", PageType.SEARCH).putExtra("EXTRA_QUERY", "nature")).setup().get();
        AbsListView results = search.findViewById(R.id.grid);
        idleUntil("search results", () -> results.getAdapter().getCount() == 25);
        // A track id looks like /videos/<n>; stripping the prefix leaves the number that the
        // stream URL uses, so /videos/123 would be expected at <server>/files/123/360p.mp4.
        String id = ((Track) results.getAdapter().getItem(0)).getId().replace("/videos/", "");
        Uri stream = Uri.parse(server.url() + "/files/" + id + "/360p.mp4");
        results.performItemClick(null, 0, 0);
        assertEquals(stream, player(search).getData());
        assertEquals(1, lastViewed(search));

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        page(main, R.id.pageLastView, MainLastView.class, 1).performItemClick(null, 0, 0);
        assertEquals(stream, player(main).getData());
        // The count is still 1 after replaying from Last viewed, so replaying an entry does not
        // add a second row.
        assertEquals(1, lastViewed(main));

        // An empty file is enough here, because the check compares only the intent's data URI with
        // Uri.fromFile(file) and never reads the content.
        File file = new File(main.getFilesDir(), "4100032.mp4");
        new FileOutputStream(file).close();
        Track downloaded = new Track();
        downloaded.setId("/videos/4100032");
        downloaded.setPath(file.getPath());
        MySql.addToDownload(main, downloaded);
        page(main, R.id.pageDownloads, MainDownload.class, 1).performItemClick(null, 0, 0);
        assertEquals(Uri.fromFile(file), player(main).getData());
    }
}
