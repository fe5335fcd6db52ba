/*
 * Shared helpers: integer preferences in the default shared preferences, restarting the app at
 * MainActivity, duration formatting, and video playback. Playback records the track as last viewed
 * where required, then plays a local file when one exists. Otherwise VimeoExtractor looks up a
 * stream on a background thread, and the main thread then starts an external player or shows a
 * failure toast.
 */
package com.dranovo.fastdownloader.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.adapter.MyBaseAdapter;
import com.dranovo.fastdownloader.api.extract.OnVimeoExtractionListener;
import com.dranovo.fastdownloader.api.extract.VimeoExtractor;
import com.dranovo.fastdownloader.api.extract.VimeoVideo;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

import java.io.File;
import java.util.Locale;

public class MyUtils {

    public static int getGlobalPrefInt(Context context, String key, int defValue) {
        // Reads from the app's default preferences file, the same store that every helper here
        // uses.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
    }

    public static void putGlobalPrefInt(Context context, String key, int value) {
        // apply writes to disk asynchronously, but reads in this process see the new value right
        // away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defValue) {
        // There is no separate store: these variants use the same preferences under the same key.
        return getGlobalPrefInt(context, key, defValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        putGlobalPrefInt(context, key, value);
    }

    /**
     * Starts MainActivity again as a new task, so the changed settings apply to every screen.
     */
    public static void restartApplication(Activity activity) {
        // CLEAR_TASK only takes effect together with NEW_TASK; the pair removes every activity in
        // the task, so none keep the old settings.
        Intent intent = new Intent(activity, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean isCanLaunchIntent(Context context, Intent intent) {
        // A null from resolveActivity means no installed app handles the intent, in which case
        // startActivity would throw.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    /**
     * "m:ss" under an hour, "h:mm:ss" from an hour on: 75 gives "1:15", 3725 gives "1:02:05".
     */
    public static String secondsToString(int seconds) {
        // For 3725: 3725 / 3600 = 1 hour, 3725 % 3600 = 125 and 125 / 60 = 2 minutes, and 3725 %
        // 60 = 5 seconds.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    public static void setShadows(int color, TextView textView) {
        // Blur radius 2 with the shadow shifted 1 right and 1 down.
        textView.setShadowLayer(2, 1, 1, color);
    }

    public static void playVideos(Activity activity, MyBaseAdapter adapter, int position) {
        Track track = adapter.getItem(position);
        // Recorded before opening, so the track is in the last-viewed list even if playback later
        // fails.
        MySql.addToLastView(activity, track);
        openVideo(activity, track);
    }

    /**
     * Plays the cursor row at that position; a track played from the last-viewed list is not
     * recorded there again.
     */
    public static void playVideosDB(Activity activity, AdapterView<?> parent, int position, boolean fromLastView) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        Track track = fromLastView ? MySql.initTrackLastView(cursor) : MySql.initTrack(cursor);
        if (!fromLastView) {
            MySql.addToLastView(activity, track);
        }
        openVideo(activity, track);
    }

    /**
     * A downloaded file opens as it is; an online track's stream is looked up first, off the UI
     * thread.
     */
    private static void openVideo(final Activity activity, final Track track) {
        String path = track.getPath();
        // A stored path whose file no longer exists falls through to the online lookup.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            startPlayer(activity, Uri.fromFile(new File(path)));
            return;
        }
        // Bound to the main looper, so the callbacks posted from the lookup thread can touch the
        // UI and start activities.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lookup uses the web address from getLink and runs on this new thread, which
                // keeps the network work off the UI thread.
                VimeoExtractor.fetchVideoWithURL(track.getLink(), null, new OnVimeoExtractionListener() {
                    @Override
                    public void onSuccess(final VimeoVideo video) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A successful lookup can still return no stream, and that case
                                // gets the same failure toast.
                                if (video.hasStreams()) {
                                    startPlayer(activity, Uri.parse(video.getStream()));
                                } else {
                                    Toast.makeText(activity, R.string.dialog_fail_load, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.dialog_fail_load, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        }).start();
    }

    private static void startPlayer(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.dialog_fail_load, Toast.LENGTH_SHORT).show();
        }
    }
}
