/*
 * Runs queued track downloads one at a time on IntentService's worker thread. It reports progress
 * through a system notification and reports each result with an ACTION_DONE broadcast carrying the
 * track id and a success flag. onCreate posts an ongoing notification and acquires a partial wake
 * lock that onDestroy releases, keeping the CPU awake while the queue drains. onHandleIntent hands
 * each track to a DownloadFile, which calls back into onProgress, onClearStuff, onFailed and
 * scanFile. Cancellation goes through the static mIsCancelDownload flag, which the download loop
 * polls between reads.
 */
package com.dranovo.fastdownloader.download;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.model.Track;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class DownloadService extends IntentService implements DownloadListener {

    private final static String TAG = "DownloadService";

    public final static String ACTION_DOWNLOAD = "com.video.downloader.action_download";
    public final static String ACTION_CANCEL = "com.video.downloader.action_cancel";
    // result receiver
    public final static String ACTION_DONE = "com.video.downloader.action_done";
    /**
     * Extra keys of the ACTION_DONE broadcast, sent by both onClearStuff and onFailed.
     */
    public final static String EXTRA_ID = "EXTRA_ID";

    public final static String EXTRA_IS_SUCCESS = "EXTRA_IS_SUCCESS";

    /**
     * Key under which DownloadManager.proccess puts the track and onHandleIntent reads it back.
     */
    public final static String TRACK = "track_parcelable";

    public final static String TRACK_INFO = "track_info";

    public final static String TRACK_INFO_LIST = "track_info_list";

    /**
     * A single notification id is shared, so each download replaces the previous download's
     * notification. A failure is shown under its own id, so it stays when the progress one is
     * cancelled.
     */
    private final static int NOTIFY_ID = 65431223;
    private final static int FAILED_NOTIFY_ID = NOTIFY_ID + 1;

    /**
     * Static, so the cancel request and the download thread share one flag across all instances.
     */
    private static AtomicBoolean mIsCancelDownload = new AtomicBoolean();

    private NotificationCompat.Builder mBuilder;
    /**
     * Static so the static setCancelDownload can cancel the notification; it is only assigned in
     * onCreate.
     */
    public static NotificationManager mNotifyManager;

    private PowerManager.WakeLock wakeLock;
    /**
     * Id of the track currently downloading, used by setCancelDownload to free its map entry.
     */
    public static String TrackId;

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Setting either value also clears the progress notification and frees TrackId's map entry.
     * Exceptions from that removal are swallowed, for example ConcurrentHashMap throwing on a null
     * TrackId before any download has started.
     */
    public static void setCancelDownload(boolean isCancelDownload ) {
        mIsCancelDownload.set(isCancelDownload);
        mNotifyManager.cancel(NOTIFY_ID);
        try {
            DownloadManager.getInstance().remove(TrackId);
        }catch (Exception e){
        }
    }

    public static boolean isCancelDownload() {
        return mIsCancelDownload.get();
    }

    @Override
    public void onDestroy() {
        // Resets the flag so a cancel left over at shutdown cannot stop the next service run.
        setCancelDownload(false);
        if (wakeLock != null) wakeLock.release();
        super.onDestroy();
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate() {

        super.onCreate();

        // The builder is reused by notify and onFailed, so settings made in one call carry over to
        // the next.
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(getString(R.string.downloading))
                .setContentText(getString(R.string.download_in_progress))
                .setSmallIcon(android.R.drawable.stat_sys_download);

        // Tapping the progress notification opens the AbortDownload activity.
        Intent notificationIntent = new Intent(this, AbortDownload.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setTicker("");
        // The notification starts indeterminate until the first onProgress call gives it a
        // percentage.
        mBuilder.setProgress(0, 0, true);
        mBuilder.setOngoing(true);

        // Android o support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a notification without a channel is not shown, so a
            // high-importance channel is created and attached to the builder.
            String channelId = "notify_001";
            String channelName = getString(R.string.downloading);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mNotifyManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(channelId);
        }

        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());

        // A partial wake lock keeps the CPU running with the screen off; it is held from creation
        // until onDestroy.
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakeLock");
        wakeLock.acquire();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onProgress(int progress, String name) {
        notify(progress, name);
    }

    /**
     * Shows a determinate bar out of 100 under NOTIFY_ID, replacing the earlier notification.
     */
    private void notify(int progress, String title) {
        mBuilder.setContentTitle(title);
        mBuilder.setContentText("Total Downloaded " + progress + "%");
        mBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        mBuilder.setProgress(100, progress, false);
        mBuilder.setOngoing(true);

        mNotifyManager.notify(NOTIFY_ID, mBuilder.build());
    }

    @Override
    public void onClearStuff(String name, String id) {
        // Removes the progress notification before broadcasting success.
        mNotifyManager.cancel(NOTIFY_ID);
        sendBroadcast(new Intent(ACTION_DONE).putExtra(DownloadService.EXTRA_ID, id).putExtra(DownloadService.EXTRA_IS_SUCCESS, true));
    }

    // fail
    @Override
    public void onFailed(String name, String id) {
        // The failure is posted under its own id and is not ongoing, so the user can dismiss it
        // and it stays after the progress notification is cancelled.
        Log.i("onFailed", name);
        mBuilder.setOngoing(false);
        mBuilder.setContentTitle(name);
        mBuilder.setContentText(getString(R.string.download_failed));
        mBuilder.setProgress(0, 0, false);
        mBuilder.setSmallIcon(android.R.drawable.stat_notify_error);
        mNotifyManager.notify(FAILED_NOTIFY_ID, mBuilder.build());
        sendBroadcast(new Intent(ACTION_DONE).putExtra(DownloadService.EXTRA_ID, id).putExtra(DownloadService.EXTRA_IS_SUCCESS, false));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Clears any earlier cancel so it cannot stop this download. This also removes the
        // progress notification until the first onProgress posts it again.
        setCancelDownload(false);

        Track track = intent.getParcelableExtra(TRACK);

        String title = track.getName();
        try {
            // Set before the download starts, so a cancel during it removes this track's id.
            TrackId = track.getId();
            (new DownloadFile(this, track)).startDownload();
        } catch (Exception e) {
            // Handles exceptions thrown while starting the download by reporting a failure and
            // freeing the track's map entry.
            e.printStackTrace();
            onFailed(title, track.getId());
            DownloadManager.getInstance().remove(track.getId());
        }
    }

    /**
     * Only an existing file is scanned. KitKat and later use MediaScannerConnection, while older
     * versions send a media-mounted broadcast for the file URI, so the file shows up in media
     * apps.
     */
    public void scanFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Context context = getApplicationContext();
            String absPath = file.getAbsolutePath();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context, new String[] { absPath }, null, null);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + absPath)));
            }
        }
    }
}
