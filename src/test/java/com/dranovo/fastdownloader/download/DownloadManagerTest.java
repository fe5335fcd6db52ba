/*
 * Checks DownloadManager's queueing and state mapping on its shared singleton. proccess starts
 * DownloadService only when the track is not already loading, and getState turns stored integers
 * into DownloadState values. The started service is read but never run, so the track is still
 * LOADING when the second request arrives.
 */
package com.dranovo.fastdownloader.download;

import android.app.Application;
import android.content.Intent;

import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.model.Track;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class DownloadManagerTest extends HostTest {

    /** Job 18: a track is queued once; a second request while loading gives downloading_in_progress. */
    @Test
    public void secondRequestWhileLoadingIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager manager = DownloadManager.getInstance();
        Track track = new Track();
        track.setId("/videos/4100001");
        track.setTitle("Nature walk in the Alps");
        assertEquals(DownloadState.NOT_START, manager.getTrackState(track.getId()));

        // The first request starts DownloadService and marks the id LOADING.
        manager.proccess(track);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(DownloadState.LOADING, manager.getTrackState(track.getId()));

        manager.proccess(track);
        // No new service is started, and the refusal shows only as a toast.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.downloading_in_progress), ShadowToast.getTextOfLatestToast());
    }

    /** Job 18: stored states 1, 2, 3 map to LOADING, FINISHED, FAIL; anything else to NOT_START. */
    @Test
    public void getStateMapping() {
        DownloadManager manager = DownloadManager.getInstance();
        assertEquals(DownloadState.LOADING, manager.getState(1));
        assertEquals(DownloadState.FINISHED, manager.getState(2));
        assertEquals(DownloadState.FAIL, manager.getState(3));
        // 0 is the one out-of-range value sampled here.
        assertEquals(DownloadState.NOT_START, manager.getState(0));
    }
}
