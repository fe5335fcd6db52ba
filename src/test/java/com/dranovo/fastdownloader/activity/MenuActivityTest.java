/*
 * Drives MenuActivity through its entries with intents built as a caller would build them: the
 * track travels as a Parcelable extra, and the favorite and downloaded flags decide which entries
 * are shown. Each click is judged by what it leaves behind. That may be the next activity or
 * service Robolectric recorded, the latest dialog or toast, or rows queried back through the
 * content provider. Some database effects are polled with idleUntil, while others are read right
 * after the dialog is confirmed and the main looper has idled.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.MyApp;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.download.DownloadService;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuActivityTest extends HostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a fixed track that other test classes reuse. The comment count is a parameter because
     * a count of "0" must hide the comments entry.
     */
    static Track walk(String commentCount) {
        Track t = new Track();
        t.setId("/videos/4100001");
        t.setTitle("Nature walk in the Alps");
        t.setChannelId("/users/5001");
        t.setChannelTitle("Alice Moreau");
        t.setCommentCount(commentCount);
        t.setPath("https://vimeo.com/4100001");
        t.setType("VIMEO");
        return t;
    }

    /**
     * Each call builds a fresh activity through the full setup lifecycle, so the visibility of
     * each entry follows the flags passed here.
     */
    private MenuActivity menu(Track track, boolean favorite, boolean downloaded) {
        return Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)
                .putExtra("EXTRA_TRACK", (Parcelable) track).putExtra("EXTRA_IS_FAVORITE", favorite)
                .putExtra("EXTRA_IS_DOWNLOADED", downloaded).putExtra("EXTRA_PLAYLIST_NAME", "Music")).setup().get();
    }

    /**
     * Opens a menu for a track that is neither favorite nor downloaded and has comments, then
     * clicks one entry. The menu must finish itself. Returns the activity intent it started, or
     * null if it started none.
     */
    private Intent tap(int entry) {
        MenuActivity menu = menu(walk("6"), false, false);
        menu.findViewById(entry).performClick();
        assertTrue(menu.isFinishing());
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Presses the positive button of the most recent dialog, then runs pending main-looper work so
     * the button's handler has acted before the caller checks results.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int rows(Uri uri, String column, String value) {
        try (Cursor c = app.getContentResolver().query(uri, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }

    /** Job 15 (entries of jobs 8/9/10): a result's menu opens its pages, favorites, share and download. */
    @Test
    public void resultMenuOpensPagesFavoritesShareAndDownload() {
        // Each navigation entry must open NewWindowActivity with the matching page type and pass
        // the track along, which is checked here by its channel id.
        Object[][] pages = {{R.id.menuChannel, PageType.CHANNEL}, {R.id.menuRelatedVideos, PageType.RELATED_VIDEOS},
                {R.id.menuComments, PageType.COMMENTS}};
        for (Object[] page : pages) {
            Intent open = tap((Integer) page[0]);
            assertEquals(NewWindowActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(page[1], open.getSerializableExtra("EXTRA_TYPE"));
            assertEquals("/users/5001", ((Track) open.getParcelableExtra("EXTRA_TRACK")).getChannelId());
        }
        assertEquals(View.GONE, menu(walk("0"), false, false).findViewById(R.id.menuComments).getVisibility());
        assertEquals(MoveToPlaylistActivity.class.getName(), tap(R.id.menuAddToFavorite).getComponent().getClassName());

        // Registers one handler for text/plain sends so the share entry has a target. The started
        // intent carries the send intent under EXTRA_INTENT, whose text is the title, a newline,
        // then the link.
        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new ActivityInfo();
        sharer.activityInfo.packageName = "com.example.share";
        sharer.activityInfo.name = "com.example.share.Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        Intent shared = tap(R.id.menuShareLink).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Nature walk in the Alps\nhttps://vimeo.com/4100001", shared.getStringExtra(Intent.EXTRA_TEXT));

        // Download starts DownloadService rather than an activity, so the intent is read from the
        // application's record of started services.
        tap(R.id.menuDownload);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertEquals("/videos/4100001", ((Track) service.getParcelableExtra(DownloadService.TRACK)).getId());
    }

    /** Job 15: a favorite's menu refuses an empty title, renames, moves to another playlist, and removes it. */
    @Test
    public void favoriteMenuRenamesMovesAndRemoves() {
        Track track = walk("6");
        assertTrue(MySql.addToPlaylist(app, track, "Music"));
        MenuActivity menu = menu(track, true, false);
        assertEquals(View.GONE, menu.findViewById(R.id.menuAddToFavorite).getVisibility());
        // A blank title must keep the menu open and raise the empty-field toast; a real title must
        // finish it. The assertion ties isFinishing to whether the trimmed title is empty.
        for (String title : new String[]{"  ", "Alps walk"}) {
            menu.findViewById(R.id.menuEditFavorite).performClick();
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.titleEdit)).setText(title);
            confirm();
            assertEquals(title.trim().isEmpty(), !menu.isFinishing());
        }
        assertEquals(app.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        idleUntil("renamed favorite", () -> rows(MyProvider.FAVORITE_URI, "track_name", "Alps walk") == 1);

        // A new menu is opened because the previous one finished after the rename.
        menu = menu(track, true, false);
        menu.findViewById(R.id.menuRemoveToFavorite).performClick();
        confirm();
        // Removal must clear both the stored row and the app's in-memory favorite check.
        idleUntil("removed favorite", () -> rows(MyProvider.FAVORITE_URI, "track_id", track.getId()) == 0
                && !MyApp.getInstance().isFavorite(track));

        // Re-adds the track and makes a second playlist. The move screen is then expected to offer
        // exactly one entry, so the track's current playlist is not listed.
        MySql.addToPlaylist(app, track, "Music");
        MySql.createPlaylist(app, "Travel");
        menu = menu(track, true, false);
        menu.findViewById(R.id.moveFavorite).performClick();
        Intent moveIntent = shadowOf(menu).getNextStartedActivity();
        assertEquals(MoveToOtherPlaylistActivity.class.getName(), moveIntent.getComponent().getClassName());
        MoveToOtherPlaylistActivity move = Robolectric.buildActivity(MoveToOtherPlaylistActivity.class, moveIntent).setup().get();
        ListView playlists = move.findViewById(R.id.grid);
        idleUntil("playlists", () -> playlists.getAdapter().getCount() == 1);
        playlists.performItemClick(null, 0, 0);
        idleUntil("moved to Travel", () -> rows(MyProvider.FAVORITE_URI, "playlist_name", "Travel") == 1 && move.isFinishing());
    }

    /** Job 15: delete on a downloaded track removes its row and its file. */
    @Test
    public void downloadedMenuDeletesRowAndFile() throws Exception {
        // An empty file is enough, since only its existence is checked after the delete.
        File file = new File(app.getFilesDir(), "4100001.mp4");
        new FileOutputStream(file).close();
        Track track = walk("6");
        track.setPath(file.getPath());
        assertTrue(MySql.addToDownload(app, track));
        MenuActivity menu = menu(track, false, true);
        assertEquals(View.GONE, menu.findViewById(R.id.menuDownload).getVisibility());
        menu.findViewById(R.id.menuDelete).performClick();
        confirm();
        // Both checks run right after confirm, so the row and the file must already be gone once
        // the looper has idled.
        assertEquals(0, rows(MyProvider.DOWNLOAD_URI, "track_id", track.getId()));
        assertFalse(file.exists());
    }
}
