/*
 * On creation, this Application subclass stores itself in a static for getInstance, creates the
 * shared image helper and download manager, and copies saved preferences into BaseActivity's
 * static fields. It also holds an in-memory favourites map from id to type, used for both track
 * and channel lookups. It reads and writes the video player volume in the default shared
 * preferences.
 */
package com.dranovo.fastdownloader.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.download.DownloadManager;
import com.dranovo.fastdownloader.model.Constant;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.MyImageUtil;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MyApp extends Application {
    private static MyApp instance;
    private MyImageUtil mMyImageUtil;
    /**
     * The map lives only in memory, and track ids and channel ids share one key space here.
     */
    private ConcurrentHashMap<String, String> mFavoriteMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        initState();

    }

    public MyImageUtil getMyImageUtil() {
        return mMyImageUtil;
    }


    private void initState() {
        instance = this;
        mMyImageUtil = new MyImageUtil(this);
        DownloadManager.createInstance(this);
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);
        // These keys match the ones SettingsActivity's preferences write, so saved choices apply
        // at the next start.
        BaseActivity.isHighQuality = pref.getBoolean("high_quality",
                false);
        BaseActivity.isSleepMode = pref.getBoolean("sleep_mode_off", false);
        BaseActivity.sSortOrder = MyUtils.getGlobalPrefInt(this, Constant.PREF_SEARCH_ORDERS, 0);
        // The layout is stored as a string, so a non-numeric value makes Integer.valueOf throw
        // during startup.
        BaseActivity.sLayout = Integer.valueOf(pref.getString("layout", "0"));
    }

    public static MyApp getInstance() {
        // Null until onCreate has run.
        return instance;
    }


    public ConcurrentHashMap<String, String> getFavoriteMap() {
        return mFavoriteMap;
    }


    public void addToFavoriteMap(Track track) {
        // putIfAbsent keeps the first type stored for an id; a second add with another type
        // changes nothing.
        mFavoriteMap.putIfAbsent(track.getId(), track.getType());
    }

    public void removeFromFavoriteMap(Track track) {
        mFavoriteMap.remove(track.getId());
    }

    public boolean isFavorite(Track track) {
        return mFavoriteMap.containsKey(track.getId());
    }

    public boolean isFavoriteChannel(String channelId) {
        return mFavoriteMap.containsKey(channelId);
    }

    public void clearFavoriteMap() {
        mFavoriteMap.clear();
    }

    public void addToFavoriteMap(String id, String type) {
        mFavoriteMap.putIfAbsent(id, type);
    }

    public void setPlayerVolumVideo(int value) {
        SharedPreferences pref = getPref(this);
        pref.edit().putInt("player_volum_video", value).commit();
    }

    public int getPlayerVolumVideo() {
        SharedPreferences pref = getPref(this);
        return pref.getInt("player_volum_video", 100);
    }

    private SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isShowBanners(BaseActivity mBaseActivity) {
        return true;
    }
}
