/*
 * Covers the Bookmarks page using rows added through MySql. It opens the page from MainActivity
 * and reads names through the adapter's cursor. It follows a tap into NewWindowActivity, deletes a
 * bookmark through its row menu and dialog, and finally filters by name. The same AbsListView
 * captured once is checked after the delete and the filter, so both steps update that list's
 * adapter in place.
 */
package com.dranovo.fastdownloader.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.activity.NewWindowActivity;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class BookmarksTest extends HostTest {

    /**
     * Reads the name column from the Cursor that the adapter returns as the item at that position.
     */
    private static String name(AbsListView list, int position) {
        Cursor c = (Cursor) list.getAdapter().getItem(position);
        return c.getString(c.getColumnIndex("name"));
    }

    /** Job 12: the Bookmarks page lists stored pages, opens one, removes one by its menu and filters by name. */
    @Test
    public void listOpensRemovesAndFilters() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MySql.addToBookmark(main, "VIMEO", PageType.CHANNEL, "Nature Lovers", "/channels/1001");
        MySql.addToBookmark(main, "VIMEO", PageType.RELATED_VIDEOS, "Nature walk in the Alps", "/videos/4100001");
        MySql.addToBookmark(main, "VIMEO", PageType.COMMENTS, "The nature of jazz", "/videos/4100032");
        main.findViewById(R.id.pageBookmarks).performClick();
        // The wait covers both the fragment swap to Bookmarks and the cursor loading all three
        // rows.
        idleUntil("bookmarks listed", () -> main.getSupportFragmentManager().findFragmentById(R.id.main) instanceof Bookmarks
                && ((AbsListView) main.findViewById(R.id.grid)).getAdapter().getCount() == 3);
        AbsListView list = main.findViewById(R.id.grid);
        // Index 0 is the channel that was added first.
        assertEquals("Nature Lovers", name(list, 0));

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NewWindowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(PageType.CHANNEL, open.getSerializableExtra("EXTRA_TYPE"));
        assertEquals("/channels/1001", ((Track) open.getParcelableExtra("EXTRA_TRACK")).getChannelId());
        NewWindowActivity page = Robolectric.buildActivity(NewWindowActivity.class, open).setup().get();
        // When opened from a bookmark, the channel page lists 25 videos and hides its own bookmark
        // button.
        idleUntil("bookmarked channel", () -> ((AbsListView) page.findViewById(R.id.grid)).getAdapter().getCount() == 25);
        assertEquals(View.GONE, page.findViewById(R.id.bookmarkButton).getVisibility());

        // Index 2 is The nature of jazz. Its menu button opens a dialog whose positive button
        // removes the bookmark.
        list.getAdapter().getView(2, null, list).findViewById(R.id.menuButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil("bookmark removed", () -> list.getAdapter().getCount() == 2);
        // After the delete, the channel and Nature walk in the Alps remain, in that order.
        assertEquals("Nature walk in the Alps", name(list, 1));

        ((Bookmarks) main.getSupportFragmentManager().findFragmentById(R.id.main)).filter("walk");
        // The filter walk matches only one of the two remaining names.
        idleUntil("filtered", () -> list.getAdapter().getCount() == 1);
        assertEquals("Nature walk in the Alps", name(list, 0));
    }
}
