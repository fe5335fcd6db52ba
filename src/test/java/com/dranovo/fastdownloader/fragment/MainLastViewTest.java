/*
 * Tests that the Last viewed page lists played tracks newest first and that a row's menu button
 * starts MenuActivity with the track and a from-last-view flag. The video helper builds the tracks
 * used here and in MainFavoriteTest.
 */
package com.dranovo.fastdownloader.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.MenuActivity;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainLastViewTest extends HostTest {

    /**
     * Builds a Track whose id is /videos/ plus the given number, with a link path built from the
     * same number and type VIMEO. The favorites and last-viewed tests compare these ids.
     */
    static Track video(String id, String title) {
        Track t = new Track();
        t.setId("/videos/" + id);
        t.setTitle(title);
        t.setPath("https://vimeo.com/" + id);
        t.setType("VIMEO");
        return t;
    }

    /** Job 14: the Last viewed page lists played tracks newest first; a row's menu opens MenuActivity from last viewed. */
    @Test
    public void rowsNewestFirstWithMenu() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MySql.addToLastView(main, video("4100001", "Nature walk in the Alps"));
        // Waiting just over a second makes the second play record a later time than the first, and
        // the newest-first order checked below depends on that.
        Thread.sleep(1100);
        MySql.addToLastView(main, video("4100032", "The nature of jazz"));
        main.findViewById(R.id.pageLastView).performClick();
        idleUntil("last viewed", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof MainLastView
                && ((AbsListView) main.findViewById(R.id.grid)).getAdapter().getCount() == 2);
        AbsListView list = main.findViewById(R.id.grid);
        // Row views are built straight from the adapter, so no layout pass is needed to read
        // titles or click the menu button.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("The nature of jazz", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Nature walk in the Alps", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.title)).getText().toString());

        first.findViewById(R.id.menuButton).performClick();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("EXTRA_FROM_LAST_VIEW", false));
        // The track is sent as a Parcelable extra, and its id keeps the /videos/ prefix that video
        // gave it.
        assertEquals("/videos/4100032", ((Track) menu.getParcelableExtra("EXTRA_TRACK")).getId());
    }
}
