/*
 * Keeps track of which track downloads are queued or running, and starts new ones. A single
 * instance is created by createInstance with the Application and keeps the application context;
 * getInstance returns null until then. The static downloadMap maps a track id to a DownloadState.
 * proccess adds LOADING before starting DownloadService with the track, and the download code
 * removes the entry when a run ends or is cancelled. A missing id therefore reads as NOT_START.
 */
package com.dranovo.fastdownloader.download;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.model.Track;

import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {

    private final static String TAG = "DownloadManager";

    /**
     * Static and replaced by each constructor call, so creating a second instance discards every
     * recorded state.
     */
    public static ConcurrentHashMap<String, DownloadState> downloadMap;

    private static volatile DownloadManager instance;

    private final Context ctx;

    public static DownloadManager getInstance() {
        return instance;
    }

    public static void createInstance(Application application) {
        new DownloadManager(application);
    }

    private DownloadManager(Application application) {
        instance = this;
        ctx = application.getApplicationContext();
        downloadMap = new ConcurrentHashMap<>();

        Log.d(TAG, "DownloadManager create");
    }

    /**
     * A track whose id is already in the map only gets a toast, which stops duplicate downloads.
     * Otherwise the track is sent to the service as a Parcelable extra under
     * DownloadService.TRACK.
     */
    public void proccess(Track track) {
        if (isFound(track)) {
            Toast.makeText(ctx, R.string.downloading_in_progress, Toast.LENGTH_SHORT).show();
            return;
        }
        Log.i("proccess", track.getPath());

        String id = track.getId();
        downloadMap.putIfAbsent(id, DownloadState.LOADING);

        Log.i(TAG, "DownloadManager proccess: id " + id + " url" + track.getId());

        Intent intent = new Intent(ctx, DownloadService.class);
        intent.putExtra(DownloadService.TRACK, (Parcelable) track);
        intent.setAction(DownloadService.ACTION_DOWNLOAD);
        ctx.startService(intent);
    }

    public boolean isFound(Track track) {
        return downloadMap.containsKey(track.getId());
    }

    public void addToDownloadMap(String key, DownloadState downloadState) {
        downloadMap.putIfAbsent(key, downloadState);
    }

    public DownloadState getFromDownloadMap(String key) {
        // Concatenating with "" turns a null key into the string "null", because
        // ConcurrentHashMap.get(null) would throw.
        return downloadMap.get("" + key);
    }

    public DownloadState remove(String key) {
        return downloadMap.remove(key);
    }

    /**
     * Maps stored codes to states: 1 gives LOADING, 2 gives FINISHED, 3 gives FAIL, and any other
     * value, such as 0 or 7, gives NOT_START.
     */
    public DownloadState getState(int state) {
        DownloadState ret = DownloadState.NOT_START;
        switch (state) {
            case 1:
                ret = DownloadState.LOADING;
                break;
            case 2:
                ret = DownloadState.FINISHED;
                break;
            case 3:
                ret = DownloadState.FAIL;
                break;
        }
        return ret;
    }

    /**
     * Removes the entry whether or not the download succeeded, so the track reads as NOT_START
     * afterwards.
     */
    public void updateTrackState(Track track, boolean isSuccess) {
        downloadMap.remove(track.getId());
    }

    public DownloadState getTrackState(String id) {
        DownloadState state = downloadMap.get("" + id);
        return (state == null) ? DownloadState.NOT_START : state;
    }

    public boolean isLoading(Track track) {
        DownloadState state = downloadMap.get(track.getId());
        return state != null && state == DownloadState.LOADING;
    }

}
