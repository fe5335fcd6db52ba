/*
 * Opens NewWindowActivity for each page type with a track in its intent. It checks the list filled
 * from the stub server, plus the channel page's title, paging bar and bookmark button. Loading is
 * asynchronous, so open polls until the grid exists and its adapter holds the expected row count.
 * The bookmark test opens the same channel twice and relies on the row stored on the first visit
 * to hide the button on the second.
 */
package com.dranovo.fastdownloader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.fragment.VimeoRelatedVideos;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewWindowActivityPagesTest extends HostTest {

    /**
     * The grid can be missing while the page fragment is still being attached, hence the null
     * check before reading its adapter.
     */
    private static AbsListView open(PageType type, Track track, int rows) {
        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_TYPE", type)).setup().get();
        idleUntil(type + " rows", () -> page.findViewById(R.id.grid) != null
                && ((AbsListView) page.findViewById(R.id.grid)).getAdapter().getCount() == rows);
        return page.findViewById(R.id.grid);
    }

    /** Job 8: a channel from channel search lists its newest 25 videos under the page bar. */
    @Test
    public void channelPageListsVideosWithPageBar() {
        // Only the channel id and title are set. The title bar must show the channel title, and
        // the list loads from the id.
        Track channel = new Track();
        channel.setChannelId("/channels/1001");
        channel.setChannelTitle("Nature Lovers");
        AbsListView list = open(PageType.CHANNEL, channel, 25);
        assertEquals("Nature Lovers", ((TextView) list.getRootView().findViewById(R.id.title)).getText().toString());
        assertEquals("Nature documentary: life of the otter", ((Track) list.getAdapter().getItem(0)).getName());
        // Both R.id.one and R.id.ten must be on screen once the first page has loaded.
        assertTrue(list.getRootView().findViewById(R.id.one).isShown());
        assertTrue(list.getRootView().findViewById(R.id.ten).isShown());
    }

    /** Job 8: a page replaced while its empty first page is loading lets the late result go. */
    @Test
    public void replacedPageDropsLateResult() {
        Track user = MenuActivityTest.walk("6");
        user.setChannelId("/users/5005");
        // Only create runs before the page is swapped, so the channel load is already started when
        // changePage replaces it. The wait then requires the related list's 25 rows, so a late
        // channel result must not overwrite the new page.
        ActivityController<NewWindowActivity> controller = Robolectric.buildActivity(NewWindowActivity.class, new Intent()
                .putExtra("EXTRA_TRACK", (Parcelable) user).putExtra("EXTRA_TYPE", PageType.CHANNEL)).create();
        controller.get().changePage(VimeoRelatedVideos.newInstance(user.getId()));
        NewWindowActivity page = controller.start().resume().visible().get();
        idleUntil("related rows", () -> ((AbsListView) page.findViewById(R.id.grid)).getAdapter().getCount() == 25);
    }

    /** Job 9: the related page lists the stand-in's related videos, without the video itself. */
    @Test
    public void relatedPageListsRelatedVideos() {
        // The first related row is a different video, and none of the 25 rows may be the source
        // video.
        AbsListView list = open(PageType.RELATED_VIDEOS, MenuActivityTest.walk("6"), 25);
        assertEquals("/videos/4100004", ((Track) list.getAdapter().getItem(0)).getId());
        for (int i = 0; i < 25; i++) {
            assertNotEquals("/videos/4100001", ((Track) list.getAdapter().getItem(i)).getId());
        }
    }

    /** Job 10: the comments page shows each comment's author, date and text, newest first. */
    @Test
    public void commentsPageShowsAuthorDateAndText() {
        AbsListView list = open(PageType.COMMENTS, MenuActivityTest.walk("6"), 6);
        // getView builds the first row straight from the adapter, so its text views can be read
        // without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chen Wei", ((TextView) row.findViewById(R.id.author)).getText().toString());
        assertEquals("2024-03-30 | 12:12:12", ((TextView) row.findViewById(R.id.titlePublishedAt)).getText().toString());
        assertEquals("Planning my own walk there this summer.", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    /** Job 12: the bookmark icon stores the channel once and stays hidden when the page opens again. */
    @Test
    public void bookmarkIconStoresPageOnce() {
        // The track's channel page has 20 rows. Its bookmark button starts visible, and a click
        // asks for confirmation first.
        View star = open(PageType.CHANNEL, MenuActivityTest.walk("6"), 20).getRootView().findViewById(R.id.bookmarkButton);
        assertEquals(View.VISIBLE, star.getVisibility());
        star.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil("bookmark icon hidden", () -> star.getVisibility() == View.GONE);
        // Exactly one bookmark row must exist, holding the channel's name, its id and the type
        // string CHANNEL.
        try (Cursor c = star.getContext().getContentResolver().query(MyProvider.BOOKMARK_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Alice Moreau", c.getString(c.getColumnIndex("name")));
            assertEquals("/users/5001", c.getString(c.getColumnIndex("id")));
            assertEquals("CHANNEL", c.getString(c.getColumnIndex("type")));
        }
        // Opening the same channel again must keep the button hidden; the extra idle lets pending
        // main-looper work run before the check.
        View again = open(PageType.CHANNEL, MenuActivityTest.walk("6"), 20).getRootView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, again.findViewById(R.id.bookmarkButton).getVisibility());
    }
}
