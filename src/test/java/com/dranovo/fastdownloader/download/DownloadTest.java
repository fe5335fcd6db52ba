/*
 * Follows a download from MenuActivity through DownloadService to the saved file, the download
 * table row, the media scan and the notifications. The service is built once, and its
 * onHandleIntent is called by hand for each queued Intent, so every transfer finishes on the test
 * thread before the assertions run. isHighQuality is static and changes which stream is chosen, so
 * resetQuality restores it after the test. The package-visible helpers track and storedPath are
 * also used by AbortDownloadTest.
 */
package com.dranovo.fastdownloader.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Parcelable;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.activity.MenuActivity;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.model.Track;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends HostTest {

    @After
    public void resetQuality() {
        BaseActivity.isHighQuality = false;
    }

    /** Job 18: menu download -> DownloadService saves the stream by quality, adds a row, scans; busy and failed requests are reported, a failure frees the track and its notice outlives the service. */
    @Test
    public void menuDownloadSavesFileRowAndNotification() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        Track track = track("4100001", "Nature walk in the Alps");
        // Each menu call builds a fresh MenuActivity for the track, and this first click queues
        // the service Intent.
        menu(track).findViewById(R.id.menuDownload).performClick();
        Intent request = shadowApp.getNextStartedService();
        assertEquals(DownloadService.ACTION_DOWNLOAD, request.getAction());
        // The track is still LOADING because the service has not run yet, so this second click is
        // refused.
        menu(track).findViewById(R.id.menuDownload).performClick();
        assertEquals(app.getString(R.string.downloading_in_progress), ShadowToast.getTextOfLatestToast());
        assertNull(shadowApp.getNextStartedService());

        DownloadService service = Robolectric.buildIntentService(DownloadService.class, request).create().get();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification shown = notes.getAllNotifications().get(0);
        // The progress notice is ongoing, and tapping it opens AbortDownload.
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(AbortDownload.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        service.onHandleIntent(request);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Video Downloads");
        File saved = new File(folder, "Nature walk in the Alps.mp4");
        // The low-quality stream saves 120000 bytes, while the high-quality download below saves
        // 300000.
        assertEquals(120000, saved.length());
        assertEquals(saved.getAbsolutePath(), storedPath(app, track));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        // The progress notification is gone once the file is complete.
        assertEquals(0, notes.size());
        // Finishing the download frees the track in DownloadManager.
        assertFalse(DownloadManager.getInstance().isFound(track));

        BaseActivity.isHighQuality = true;
        Track high = track("4100002", "Nature sounds: morning birds");
        DownloadManager.getInstance().proccess(high);
        service.onHandleIntent(shadowApp.getNextStartedService());
        // The colon is dropped from the title when the file is named, which gives Nature sounds
        // morning birds.mp4.
        assertEquals(300000, new File(folder, "Nature sounds morning birds.mp4").length());

        Track missing = track("4199999", "Gone video");
        DownloadManager.getInstance().proccess(missing);
        // Id 4199999 yields no video, so this transfer fails.
        service.onHandleIntent(shadowApp.getNextStartedService());
        assertFalse(DownloadManager.getInstance().isFound(missing));
        // The failure notice is read after onDestroy, which shows it stays once the service is
        // gone.
        service.onDestroy();
        Notification failed = notes.getAllNotifications().get(0);
        assertEquals("Gone video", failed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getString(R.string.download_failed), failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The failed track leaves neither a file nor a download row.
        assertFalse(new File(folder, "Gone video.mp4").exists());
        assertNull(storedPath(app, missing));
    }

    static Track track(String id, String title) {
        Track track = new Track();
        track.setId("/videos/" + id);
        track.setTitle(title);
        track.setType("video");
        track.setCommentCount("6");
        return track;
    }

    /**
     * The cast selects putExtra's Parcelable overload, so the track arrives as the EXTRA_TRACK
     * parcelable.
     */
    static MenuActivity menu(Track track) {
        return Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra("EXTRA_TRACK", (Parcelable) track)).setup().get();
    }

    /**
     * Returns the stream column of the track's download row, or null when no row exists.
     */
    static String storedPath(Context context, Track track) {
        try (Cursor c = context.getContentResolver().query(MyProvider.DOWNLOAD_URI, null,
                "track_id = ?", new String[]{track.getId()}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("stream")) : null;
        }
    }
}
