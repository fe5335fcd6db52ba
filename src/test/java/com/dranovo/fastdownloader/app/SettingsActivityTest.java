/*
 * Drives the settings screen end to end: MainActivity's settings button starts SettingsActivity,
 * preferences are clicked through their ListView rows, and the effects are read from static fields
 * on BaseActivity and SettingsActivity. Those statics outlive each test, so resetSettings clears
 * them before and after every test. After the layout change, SettingsActivity's lifecycle is run
 * to destroy and the next started Intent must target MainActivity. That Intent is then built to
 * check the keep-screen-on flag and the two-column grid.
 */
package com.dranovo.fastdownloader.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.HostTest;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.activity.MainActivity;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsActivityTest extends HostTest {

    /**
     * Running before and after means neither an earlier test nor this one leaves static settings
     * behind for the next test.
     */
    @Before
    @After
    public void resetSettings() {
        SettingsActivity.isRestartApp = false;
        BaseActivity.sLayout = 0;
        BaseActivity.isSleepMode = false;
        BaseActivity.isHighQuality = false;
    }

    /** Job 21: quality, privacy link, keep-screen-on and Grid 2 from Settings; the restart shows grid rows with the screen kept on. */
    @Test
    public void settingsChangeAndRestartApply() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.pageSettings).performClick();
        ActivityController<SettingsActivity> controller =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        SettingsActivity settings = controller.get();
        // Idling the main looper attaches the preference fragment and lays out its list before
        // findFragmentById and findPreference read it.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment.findPreference("consent").isEnabled());

        click(fragment, "high_quality");
        assertTrue(BaseActivity.isHighQuality);
        // Changing quality takes effect without asking for a restart, unlike sleep mode and layout
        // below.
        assertFalse(SettingsActivity.isRestartApp);

        click(fragment, "privacy");
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(Uri.parse(AppSettings.privacy_policy_url), privacy.getData());

        click(fragment, "sleep_mode_off");
        assertTrue(BaseActivity.isSleepMode);
        assertTrue(SettingsActivity.isRestartApp);

        // The flag is cleared so the layout click has to set it again on its own.
        SettingsActivity.isRestartApp = false;
        click(fragment, "layout");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice dialog maps to sLayout 1 and to the summary Grid 2.
        choices.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, BaseActivity.sLayout);
        assertEquals("Grid 2", fragment.findPreference("layout").getSummary().toString());
        assertTrue(SettingsActivity.isRestartApp);

        settings.finish();
        // The restart Intent is read only after pause, stop and destroy have run, so teardown has
        // had its chance to start MainActivity.
        controller.pause().stop().destroy();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        Track track = new Track();
        track.setId("/videos/4100001");
        track.setTitle("Nature walk in the Alps");
        // Adding one last-viewed row gives the Last View page exactly one item to render after the
        // restart.
        MySql.addToLastView(settings, track);
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue((restarted.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        restarted.findViewById(R.id.pageLastView).performClick();
        // idleUntil keeps idling until the page's fragment has a view and its grid holds the
        // single row.
        idleUntil("last viewed row", () -> grid(restarted) != null && grid(restarted).getCount() == 1);
        GridView grid = grid(restarted);
        assertEquals(2, grid.getNumColumns());
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row).getOrientation());
    }

    /**
     * Finds the list row whose adapter item is the same Preference object (an identity check) and
     * clicks it. It then idles so any dialog, started activity or field change is visible. An
     * unknown key fails the test with an AssertionError.
     */
    private static void click(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Returns null while the current page has no view or its grid id is not a GridView, so the
     * idleUntil condition can be checked before the page is ready.
     */
    private static GridView grid(MainActivity activity) {
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.main).getView();
        View list = page == null ? null : page.findViewById(R.id.grid);
        return list instanceof GridView ? (GridView) list : null;
    }
}
