/*
 * Tests MySql's playlist, favorite and bookmark helpers and reads the effects straight from
 * MyProvider tables. The column helper returns one column's values as strings in _id order.
 * Favorite rows carry a playlist name and two position columns, so playlist renames, removals and
 * reorders are checked on favorite rows as well as on the playlist table. removeFavorite also
 * changes MyApp's isFavorite answer and sends an update broadcast, which updateBroadcasts counts.
 */
package com.dranovo.fastdownloader.db;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySqlTest extends HostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Job 17: renaming moves the playlist's videos; an empty name or an empty playlist gives false. */
    @Test
    public void renamePlaylist() {
        MySql.createPlaylist(app, "Trips");
        MySql.addToPlaylist(app, track("4100001"), "Trips");
        // An empty new name is refused before anything is renamed.
        assertFalse(MySql.renamePlaylist(app, "Trips", ""));
        assertTrue(MySql.renamePlaylist(app, "Trips", "Travel"));
        // The video added under Trips now carries Travel in the favorite table.
        assertEquals(Arrays.asList("Travel"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_PLAYLIST));

        MySql.createPlaylist(app, "Empty");
        // The result is false because no video moved, yet the playlist row itself is renamed, as
        // the next assertion shows.
        assertFalse(MySql.renamePlaylist(app, "Empty", "Still empty"));
        assertEquals(Arrays.asList("Travel", "Still empty"), column(MyProvider.PLAYLIST_URI, MySql.COLUMN_NAME_PLAYLIST));
    }

    /** Job 17: delete a playlist with its videos, or keep them under no playlist. */
    @Test
    public void removePlaylistWithAndWithoutVideos() {
        // Empty has no videos, so it covers the false result of removePlaylist.
        for (String name : new String[]{"A", "B", "Empty"}) MySql.createPlaylist(app, name);
        MySql.addToPlaylist(app, track("4100001"), "A");
        MySql.addToPlaylist(app, track("4100002"), "B");

        // Removing A also deletes its video, 4100001.
        assertTrue(MySql.removePlaylist(app, "A"));
        assertFalse(MySql.removePlaylist(app, "Empty"));
        // Removing B deletes its playlist row but keeps its video, whose playlist name becomes
        // empty.
        assertTrue(MySql.removePlaylistWithoutElements(app, "B"));
        assertEquals(new ArrayList<>(), column(MyProvider.PLAYLIST_URI, MySql.COLUMN_NAME_PLAYLIST));
        assertEquals(Arrays.asList("/videos/4100002"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TRACK_ID));
        assertEquals(Arrays.asList(""), column(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_PLAYLIST));
    }

    /** Job 17: "---video---" orders position_video, a playlist name orders position_playlist. */
    @Test
    public void setNewPositionPicksColumnByPlaylist() {
        for (String id : new String[]{"4100001", "4100002", "4100003"}) MySql.addToPlaylist(app, track(id), "P");
        List<String> ids = column(MyProvider.FAVORITE_URI, "_id");
        // The new order is rows 2, 0, 1, so row 2 gets position 0, row 0 gets 1 and row 1 gets 2,
        // which reads 1, 2, 0 in _id order.
        MySql.setNewPosition(app, new LinkedList<>(Arrays.asList(ids.get(2), ids.get(0), ids.get(1))), "---video---");
        assertEquals(Arrays.asList("1", "2", "0"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TYPE_POS_VIDEO));
        // position_playlist is untouched and stays 0.
        assertEquals(Arrays.asList("0", "0", "0"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TYPE_POS));

        // The order rows 1, 2, 0 gives row 0 position 2, row 1 position 0 and row 2 position 1,
        // which reads 2, 0, 1, while position_video keeps its earlier values.
        MySql.setNewPosition(app, new LinkedList<>(Arrays.asList(ids.get(1), ids.get(2), ids.get(0))), "P");
        assertEquals(Arrays.asList("2", "0", "1"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TYPE_POS));
        assertEquals(Arrays.asList("1", "2", "0"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TYPE_POS_VIDEO));
    }

    /** Job 12: a bookmark matches on name and page type and is removed by link, type and name. */
    @Test
    public void bookmarkAddCheckRemove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(MySql.addToBookmark(activity, "VIMEO", PageType.CHANNEL, "Nature Lovers", "/channels/1001"));
        assertTrue(MySql.checkIfBookmarkExist(activity, PageType.CHANNEL, "Nature Lovers"));
        assertFalse(MySql.checkIfBookmarkExist(activity, PageType.COMMENTS, "Nature Lovers"));

        // The page type is passed as a name string here. COMMENTS matches no row, so the result is
        // false.
        assertFalse(MySql.removeFromBookmark(app, "VIMEO", "COMMENTS", "Nature Lovers"));
        assertTrue(MySql.removeFromBookmark(app, "VIMEO", "CHANNEL", "Nature Lovers"));
        assertFalse(MySql.checkIfBookmarkExist(activity, PageType.CHANNEL, "Nature Lovers"));
    }

    /** Job 15: remove from one playlist or from all; the map and the broadcast follow real deletes. */
    @Test
    public void removeFavoriteByPlaylistOrEverywhere() {
        Track t = track("4100001");
        MySql.addToPlaylist(app, t, "A");
        MySql.addToPlaylist(app, t, "B");
        MySql.addToPlaylist(app, track("4100002"), "A");
        assertTrue(MyApp.getInstance().isFavorite(t));

        assertTrue(MySql.removeFavorite(app, t, "A"));
        // Only the A row of track 4100001 is gone, so its B row and the other track's A row remain
        // in _id order.
        assertEquals(Arrays.asList("B", "A"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_PLAYLIST));
        // isFavorite turns false after this removal even though the track is still in B.
        assertFalse(MyApp.getInstance().isFavorite(t));
        assertEquals(1, updateBroadcasts());

        // There is nothing left to delete in A, so the result is false, no broadcast is sent and
        // the count stays 1.
        assertFalse(MySql.removeFavorite(app, t, "A"));
        assertEquals(1, updateBroadcasts());
        // A null playlist removes the track from every playlist, here its B row, and broadcasts
        // again.
        assertTrue(MySql.removeFavorite(app, t, null));
        assertEquals(Arrays.asList("/videos/4100002"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_TRACK_ID));
        assertEquals(2, updateBroadcasts());
    }

    /** Job 15: an empty new title is refused and changes nothing. */
    @Test
    public void renameFavoriteRefusesEmptyName() {
        // The track is added under the empty playlist name, and its stored track name is the title
        // Video 4100001.
        MySql.addToPlaylist(app, track("4100001"), "");
        assertFalse(MySql.renameFavorite(app, track("4100001"), "Video 4100001", ""));
        assertEquals(Arrays.asList("Video 4100001"), column(MyProvider.FAVORITE_URI, MySql.COLUMN_NAME_TRACK_NAME));
    }

    /**
     * Counts the favorite-update broadcasts sent so far that ask for an adapter refresh, so the
     * total only grows during a test.
     */
    private long updateBroadcasts() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> "ACTION_UPDATE_MAIN_FAVORITE".equals(i.getAction())
                && i.getBooleanExtra("update_adapter", false)).count();
    }

    /**
     * Sorting by _id makes the value order follow insertion order.
     */
    private List<String> column(android.net.Uri uri, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, "_id")) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(name)));
        }
        return values;
    }

    /**
     * Builds a VIMEO track with id /videos/<id> and title Video <id>.
     */
    private static Track track(String id) {
        Track t = new Track();
        t.setId("/videos/" + id);
        t.setTitle("Video " + id);
        t.setType("VIMEO");
        return t;
    }
}
