/*
 * Settings screen that hosts a preference fragment built from R.xml.settings. Each preference
 * change updates the matching static on BaseActivity at once and is saved under the key MyApp
 * reads at startup. Layout and sleep mode changes set the static isRestartApp flag, which
 * onDestroy acts on when the screen finishes. The fragment also wires a consent entry, left
 * enabled only for requests in the EEA or of unknown location, and a privacy entry that opens the
 * policy URL.
 */
package com.dranovo.fastdownloader.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.MenuItem;
import android.widget.TextView;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.ConsentSDK;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.utils.MyUtils;

public class SettingsActivity extends PreferenceActivity {
    /**
     * The flag is static, so it survives the activity and fragment being recreated; the change
     * listeners below set it.
     */
    public static boolean isRestartApp = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle bundle) {
        ActionBar ab = getActionBar();
        if(ab != null) {
            // Any failure while styling the title, such as the system title view not being found,
            // is ignored so the screen still opens.
            try {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowTitleEnabled(true);
                TextView titleTextView = (TextView) findViewById(getResources().getIdentifier("action_bar_title", "id", "android"));
                ab.setBackgroundDrawable(new ColorDrawable(0xf2f2f2));
                titleTextView.setTextColor(Color.BLACK);
            } catch (Exception  e) {
            }
        }
        super.onCreate(bundle);
        // The fragment takes the whole content area, replacing any fragment already there.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content, new SettingsFragment()).commit();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The restart runs when the screen is closed, after every pending change has been
        // recorded; a rotation keeps it for the final close.
        if (isRestartApp && isFinishing()) MyUtils.restartApplication(this);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button closes the screen, the same as back.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("ValidFragment")
    public static class SettingsFragment extends PreferenceFragment {

        protected static final String TAG = "MySettings";

        ConsentSDK consentSDK;

        Preference consent;
        Preference privacy;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            consentSDK = new ConsentSDK.Builder(this.getActivity())
                    .addPrivacyPolicy(AppSettings.privacy_policy_url)
                    .addPublisherId(AppSettings.publisherID)
                    .build();

            consent       = findPreference("consent");
            privacy       = findPreference("privacy");
            // The entry stays enabled until checkConsent reports back; the callback then keeps it
            // enabled or disables it.
            consent.setEnabled(true);

            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    if (isRequestLocationInEeaOrUnknown) {
                        consent.setEnabled(true);

                        // Tapping starts checkConsent2 and returns true to mark the click as
                        // handled.
                        consent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                consentSDK.checkConsent2(new ConsentSDK.ConsentCallback() {
                                    @Override
                                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                                    }
                                });
                                return true;
                            }
                        });

                    } else {
                        consent.setEnabled(false);
                    }

                }
            });

            privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // Opens the policy in whatever app handles the link; if no app does,
                        // ActivityNotFoundException is caught and the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppSettings.privacy_policy_url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    return true;
                }
            });



            final String entries_layout[] = getResources().getStringArray(R.array.entries_layout);

            final ListPreference layout = (ListPreference) findPreference("layout");
            // The stored value is an index into entries_layout; for example, value 1 shows
            // entries_layout[1], so the value must stay within the array's bounds.
            layout.setSummary(entries_layout[Integer.valueOf(layout.getValue())]);
            layout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Integer value = Integer.valueOf(newValue.toString());
                    // A layout change sets the restart flag on every accepted change.
                    isRestartApp = true;
                    BaseActivity.sLayout = value;
                    layout.setSummary(entries_layout[value]);
                    // Returning true lets the preference save the new value; returning false would
                    // reject it.
                    return true;
                }
            });

            final CheckBoxPreference isSleepMode = (CheckBoxPreference) findPreference("sleep_mode_off");
            isSleepMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (Boolean) newValue;
                    // A restart is requested only when the value really differs from the one in
                    // effect.
                    if (BaseActivity.isSleepMode != value) {
                        isRestartApp = true;
                    }
                    BaseActivity.isSleepMode = value;
                    return true;
                }
            });

            final CheckBoxPreference isHighQuality = (CheckBoxPreference) findPreference("high_quality");
            isHighQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (Boolean) newValue;
                    // No restart is needed, because VimeoVideo reads this flag each time it parses
                    // a config, so the next fetched video uses the new quality set.
                    BaseActivity.isHighQuality = value;
                    return true;
                }
            });



        }

    }
}
