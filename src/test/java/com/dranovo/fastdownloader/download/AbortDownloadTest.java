/*
 * Checks that aborting a running download from its notification stops the transfer and removes its
 * traces. WatchedService extends DownloadService so that, on the first progress callback, the test
 * can inspect the progress notification, open AbortDownload from its content intent and confirm
 * the dialog while onHandleIntent is still running. After onHandleIntent returns, the test checks
 * the file, the notifications, the stored row, the manager entry and the cancel flag.
 */
package com.dranovo.fastdownloader.download;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AbortDownloadTest extends HostTest {

    /**
     * The action is cleared before it runs, so it fires once even though more progress calls
     * follow.
     */
    public static class WatchedService extends DownloadService {
        Runnable onFirstProgress;

        @Override
        public void onProgress(int progress, String name) {
            super.onProgress(progress, name);
            Runnable action = onFirstProgress;
            onFirstProgress = null;
            if (action != null) action.run();
        }
    }

    /** Job 19: tapping the progress notification and answering yes stops the download and deletes the partial file. */
    @Test
    public void yesInAbortDialogStopsDownloadAndDeletesFile() {
        Application app = RuntimeEnvironment.getApplication();
        Track track = DownloadTest.track("4100001", "Nature walk in the Alps");
        // proccess only queues the request, so the service Intent is taken from the shadow
        // application and run by hand below.
        DownloadManager.getInstance().proccess(track);
        Intent request = shadowOf(app).getNextStartedService();
        // Only create() is called, and onHandleIntent is invoked directly, so the abort happens on
        // this thread in the middle of the transfer.
        WatchedService service = Robolectric.buildIntentService(WatchedService.class, request).create().get();
        ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Video Downloads/Nature walk in the Alps.mp4");
        boolean[] tapped = {false};
        service.onFirstProgress = () -> {
            Notification progress = notes.getAllNotifications().get(0);
            assertEquals("Total Downloaded 1%", progress.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertTrue(saved.exists());
            // The activity is built from the PendingIntent's saved Intent, which is what a
            // notification tap would deliver.
            Robolectric.buildActivity(AbortDownload.class, shadowOf(progress.contentIntent).getSavedIntent()).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            tapped[0] = true;
        };

        // This call returns after the abort, and tapped proves the hook ran during the transfer.
        service.onHandleIntent(request);
        assertTrue(tapped[0]);
        assertFalse(saved.exists());
        assertEquals(0, notes.size());
        assertNull(DownloadTest.storedPath(app, track));
        assertFalse(DownloadManager.getInstance().isFound(track));
        // The cancel flag is reset afterwards, so it does not carry over to the next download.
        assertFalse(DownloadService.isCancelDownload());
    }
}
