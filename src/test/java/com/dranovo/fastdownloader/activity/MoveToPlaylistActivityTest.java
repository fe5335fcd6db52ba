/*
 * Exercises MoveToPlaylistActivity, which lists playlists for the track in its intent and stores
 * the track as a favorite under the one chosen. It also covers MakePlaylistActivity, which that
 * screen starts to name a new playlist. The list fills asynchronously, so open waits for the
 * adapter to reach an expected count before returning. The maker's result is handed back to the
 * list screen by hand with receiveResult.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoveToPlaylistActivityTest extends HostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The expected count also serves as the readiness signal: once it is reached, later clicks
     * land on a filled list.
     */
    private MoveToPlaylistActivity open(Track track, int playlists) {
        MoveToPlaylistActivity activity = Robolectric.buildActivity(MoveToPlaylistActivity.class,
                new Intent(app, MoveToPlaylistActivity.class).putExtra("EXTRA_TRACK", (Parcelable) track)).setup().get();
        idleUntil("playlists listed", () -> list(activity).getAdapter().getCount() == playlists);
        return activity;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.grid);
    }

    /**
     * Counts favorite rows for this track under exactly this playlist name; an empty name matches
     * rows stored under no playlist.
     */
    private int favorites(Track track, String playlist) {
        try (Cursor c = app.getContentResolver().query(MyProvider.FAVORITE_URI, null,
                "playlist_name = ? AND track_id = ?", new String[]{playlist, track.getId()}, null)) {
            return c.getCount();
        }
    }

    /** Job 16: choosing a playlist stores the track under it and marks it favorite; OK stores it under none. */
    @Test
    public void addsToChosenPlaylistOrNone() {
        MySql.createPlaylist(app, "Music");
        Track walk = MenuActivityTest.walk("6");
        MoveToPlaylistActivity activity = open(walk, 1);
        // Position 0 is the only playlist, Music. The activity must finish with RESULT_OK, and the
        // app's favorite check must turn true.
        list(activity).performItemClick(null, 0, 0);
        idleUntil("added to Music", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, favorites(walk, "Music"));
        assertTrue(MyApp.getInstance().isFavorite(walk));

        // A second track with a different id keeps its row apart from the first. OK without a
        // choice stores it under the empty playlist name.
        Track other = MenuActivityTest.walk("0");
        other.setId("/videos/4100002");
        MoveToPlaylistActivity none = open(other, 1);
        none.findViewById(R.id.ok).performClick();
        idleUntil("added to no playlist", none::isFinishing);
        assertEquals(1, favorites(other, ""));
    }

    /** Job 16: a new playlist needs a name, is created and listed; an existing name gives playlist_created_fail. */
    @Test
    public void makesNewPlaylistAndRefusesExistingName() {
        MySql.createPlaylist(app, "Music");
        MoveToPlaylistActivity activity = open(MenuActivityTest.walk("6"), 1);
        activity.findViewById(R.id.newButton).performClick();
        Intent make = shadowOf(activity).getNextStartedActivity();
        MakePlaylistActivity maker = Robolectric.buildActivity(MakePlaylistActivity.class, make).setup().get();
        EditText name = maker.findViewById(R.id.titleEdit);
        // A blank name is refused with the empty-field toast and the maker stays open. "Travel"
        // then finishes it and returns the name in EXTRA_ALBUM_TITLE.
        name.setText("  ");
        maker.findViewById(R.id.ok).performClick();
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertFalse(maker.isFinishing());
        name.setText("Travel");
        maker.findViewById(R.id.ok).performClick();
        assertTrue(maker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        assertEquals("Travel", shadowOf(maker).getResultIntent().getStringExtra("EXTRA_ALBUM_TITLE"));

        // Feeding that result back must create and list the playlist, raising the count from 1 to
        // 2.
        shadowOf(activity).receiveResult(make, Activity.RESULT_OK, shadowOf(maker).getResultIntent());
        idleUntil("new playlist listed", () -> list(activity).getAdapter().getCount() == 2);
        // Sending back an existing name must raise playlist_created_fail and leave the count at 2,
        // so no duplicate is listed.
        shadowOf(activity).receiveResult(make, Activity.RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", "Music"));
        idleUntil("existing name refused",
                () -> app.getString(R.string.playlist_created_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list(activity).getAdapter().getCount());
    }
}
