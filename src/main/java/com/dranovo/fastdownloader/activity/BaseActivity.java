package com.dranovo.fastdownloader.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.MyApp;

/**
 * Base of the app's screens. The settings below are filled by MyApp at start and changed by
 * SettingsActivity; subclasses set their own content.
 */
public class BaseActivity extends FragmentActivity {
    /**
     * These values are static, so every screen reads the same ones. A change only reaches screens
     * created afterwards, because onCreate reads isSleepMode once.
     */
    public static boolean isHighQuality;
    public static boolean isSleepMode;
    public static int sSortOrder;
    public static int sLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the "sleep_mode_off" setting keeps the screen on
        if (isSleepMode) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Replaces whatever page sits in R.id.main, which every subclass layout using this must
     * contain. A null fragment leaves the current page in place.
     */
    protected void changePage(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    /**
     * When all three checks pass, the layout must hold R.id.adHolder.
     */
    protected void showAds() {
        if (AppSettings.IS_USE_ADMOB && AppSettings.IS_SHOW_BANNER && MyApp.isShowBanners(this)) {
            AppSettings.admobBannerCall(this, (LinearLayout) findViewById(R.id.adHolder));
        }
    }
}
