package com.dranovo.fastdownloader.download;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class DownloadFileTest extends HostTest {

    /** Job 18: an unknown video fails extraction, shows download_failed, reports failure and frees the track. */
    @Test
    public void failedExtractionEndsInOnFailed() {
        Application app = RuntimeEnvironment.getApplication();
        Track track = new Track();
        track.setId("/videos/9999999");
        track.setTitle("Missing video");
        DownloadManager.getInstance().proccess(track);
        Intent intent = shadowOf(app).getNextStartedService();

        IntentServiceController<DownloadService> controller = Robolectric.buildIntentService(DownloadService.class, intent).create();
        controller.get().onHandleIntent(intent);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.download_failed), shadowOf(notification).getContentText());
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> DownloadService.ACTION_DONE.equals(i.getAction())
                && !i.getBooleanExtra(DownloadService.EXTRA_IS_SUCCESS, true)).count());

        controller.destroy();
        assertFalse(DownloadManager.getInstance().isFound(track));
    }
}
