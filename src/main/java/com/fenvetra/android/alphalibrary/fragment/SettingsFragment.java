package com.fenvetra.android.alphalibrary.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;

import location.LocationTracker;

import java.nio.charset.StandardCharsets;

/*
 * Settings Fragment
 */
public class SettingsFragment extends x2.r_2 {
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.instance;
    /**
     * currently showing developer options
     */
    public boolean showDeveloperOptions = false;
    /**
     * developer options from favorites screen
     */
    public boolean showDeveloperOptionsFromFavorites = false;
    /**
     * alphalibrary activity, cast from parent fragment activity
     */
    public WolframAlphaActivity activity;
    /**
     * Saved and restored across recreation. navigateBack clears it before calling
     * onLanguageChanged(true), so each change is reported once.
     */
    public boolean languageIntegerChanged = false;
    /**
     * the location value is modified by listener
     */
    public SwitchPreferenceCompat locationPreference;
    /**
     * opens the location source settings
     */
    public final androidx.fragment.app.p_2 settingsLauncher =
            (androidx.fragment.app.p_2) registerForActivityResult(new androidx.fragment.app.j0_2(3),
                    new SettingsListener(this));

    /**
     * Convenience function for updating the Preferences summary text based
     * on its value, and if the value should be changed.
     *
     * @param preference preference
     * @param value      new or current value
     * @param change     set new value to preference
     */
    public static void setValueAndSummary(Preference preference, Object value, boolean change) {
        // value holds a new value returned from select
        if (change) {
            ((ListPreference) preference).B((String) value);
        }
        // summary shows the current value
        preference.w("current: " + value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // receive the results of the common dialog fragment
        n().a0("common dialog fragment request key", this, new SettingsListener(this));
        // The result listener is registered with this fragment as owner, after super.onCreate.
        a0();
    }

    /**
     * Lets the activity prepare the menu.
     *
     * @param menu fragment menu
     */
    @Override
    public void B(Menu menu) {
        // The menu is prepared only while attached and only when the activity allows it.
        if (j() != null && ((WolframAlphaActivity) j()).canPrepareMenu()) {
            WolframAlphaActivity.prepareMenu(menu);
        }
    }

    /**
     * Binds the current values and listeners to the preferences.
     */
    @Override
    public void L() {
        // Each preference is looked up by key and may be absent, so every block is null-checked.
        // Each one first gets its current value, then this fragment in a0, then v().
        z0 = true;

        // location preference
        String locationKey = app.getString(R.string.prefs_location_key);
        final LocationTracker TRACK_TARGET = app.locationTracker;
        locationPreference = (SwitchPreferenceCompat) d0(locationKey);
        if (locationPreference != null) {
            // Kept in a field because SettingsListener switches it off after the location dialog's
            // negative button, or when l0.a_2.m is false on return from settings.
            locationPreference.A(TRACK_TARGET.locationEnabled);
            locationPreference.a0 = this;
            locationPreference.v();
        }

        // location interval
        String locationIntervalKey = app.getString(R.string.prefs_location_interval_key);
        ListPreference intervalPreference = (ListPreference) d0(locationIntervalKey);
        if (intervalPreference != null) {
            // List values are strings, so the interval is stored as decimal text: 30 becomes "30".
            String value = String.valueOf(TRACK_TARGET.updateInterval);
            intervalPreference.B(value);
            intervalPreference.a0 = this;
            intervalPreference.v();
        }

        // keyboard preference
        String keyboardKey = app.getString(R.string.prefs_use_custom_keyboard_key);
        SwitchPreferenceCompat keyboardPreference = (SwitchPreferenceCompat) d0(keyboardKey);
        if (keyboardPreference != null) {
            keyboardPreference.A(app.isCustomKeyboardEnabled());
            keyboardPreference.a0 = this;
            keyboardPreference.v();
        }

        // language
        String languageKey = app.getString(R.string.prefs_language_key);
        ListPreference languagePreference = (ListPreference) d0(languageKey);
        if (languagePreference != null) {
            // The language index is stored as text too: 2 becomes "2".
            String value = String.valueOf(app.languageIndex);
            languagePreference.B(value);
            languagePreference.a0 = this;
            languagePreference.v();
        }

        // units
        String unitsKey = app.getString(R.string.prefs_units_key);
        ListPreference unitsPreference = (ListPreference) d0(unitsKey);
        if (unitsPreference != null) {
            unitsPreference.B(String.valueOf(app.unitSystem));
            unitsPreference.a0 = this;
            unitsPreference.v();
        }

        // font size
        String fontSizeKey = app.getString(R.string.prefs_font_size_key);
        ListPreference fontSizePreference = (ListPreference) d0(fontSizeKey);
        if (fontSizePreference != null) {
            fontSizePreference.B(String.valueOf(app.fontSizeLevel));
            fontSizePreference.a0 = this;
            fontSizePreference.v();
        }

        // developer options
        Preference developerPreference;
        // Developer preferences exist only when onCreatePreferences loaded
        // developer_preferences.xml, which it does under the same flag.
        if (showDeveloperOptions) {
            // app version
            String appVersionKey = app.getString(R.string.prefs_app_version_key);
            developerPreference = d0(appVersionKey);
            PackageInfo pi = null;
            try {
                // If the package lookup fails, pi stays null and the version summary is left
                // unchanged.
                pi = app.getPackageManager().
                        getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                // nop
            }
            if (pi != null && developerPreference != null) {
                developerPreference.w(pi.versionName);
            }
            if (developerPreference != null) {
                developerPreference.v();
            }

            String apiServerKey = app.getString(R.string.prefs_apiserver_key);
            developerPreference = (ListPreference) d0(apiServerKey);
            if (developerPreference != null) {
                // change is true here, so setValueAndSummary casts the preference to
                // ListPreference and the value to String, and either cast throws on another type.
                setValueAndSummary(developerPreference, app.apiServer, true);
                developerPreference.a0 = this;
                developerPreference.v();
            }
            final WolframAlphaProApplication APP = (WolframAlphaProApplication) app;
            final String WOLFRAM_ALPHA_PRO_COMPUTE_APP_ID = APP.computeAppId;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_COMPUTE_APP_ID);

            String imageFormatKey = app.getString(R.string.prefs_imageformat_key);
            developerPreference = (ListPreference) d0(imageFormatKey);
            if (developerPreference != null) {
                setValueAndSummary(developerPreference, app.imageFormat, true);
                developerPreference.a0 = this;
                developerPreference.v();
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTION_KEY = APP.ocpSubscriptionKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTION_KEY);

            String recalcEnabledKey = app.getString(R.string.prefs_recalc_key);
            SwitchPreferenceCompat recalcPreference = (SwitchPreferenceCompat) d0(recalcEnabledKey);
            if (recalcPreference != null) {
                recalcPreference.A(app.recalcEnabled);
                recalcPreference.a0 = this;
                recalcPreference.v();
            }

            final String WOLFRAM_ALPHA_PRO_CONSUMER_KEY = APP.proConsumerKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_CONSUMER_KEY);

            String drawRectForImageMapKey = app.getString(R.string.prefs_drawrectforimagemap_key);
            SwitchPreferenceCompat drawRectPreference = (SwitchPreferenceCompat) d0(drawRectForImageMapKey);
            if (drawRectPreference != null) {
                drawRectPreference.A(app.drawRectForImageMap);
                drawRectPreference.a0 = this;
                drawRectPreference.v();
            }

            final String WOLFRAM_ALPHA_APP_CONSUMER_KEY = app.consumerKey;
            applyKeyPreference(WOLFRAM_ALPHA_APP_CONSUMER_KEY);

            String scanTimeoutKey = app.getString(R.string.prefs_scan_timeout_key);
            EditTextPreference scanTimeoutPreference = (EditTextPreference) d0(scanTimeoutKey);
            if (scanTimeoutPreference != null) {
                // Float text, e.g. 2.5f becomes "2.5".
                scanTimeoutPreference.A(Float.toString(app.scanTimeout));
                scanTimeoutPreference.a0 = this;
                scanTimeoutPreference.v();
            }

            final String WOLFRAM_ALPHA_PRO_CONSUMER_SECRET = APP.proConsumerSecret;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_CONSUMER_SECRET);
            String asyncTimeoutKey = app.getString(R.string.prefs_async_timeout_key);
            EditTextPreference asyncTimeoutPreference = (EditTextPreference) d0(asyncTimeoutKey);
            if (asyncTimeoutPreference != null) {
                asyncTimeoutPreference.A(Float.toString(app.asyncTimeout));
                asyncTimeoutPreference.a0 = this;
                asyncTimeoutPreference.v();
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_EXAMPLES_KEY = APP.ocpExamplesKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_EXAMPLES_KEY);

            String showTimeSincePlaySubscriptionKey = app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key);
            SwitchPreferenceCompat showTimeSincePlaySubscriptionPreference =
                    (SwitchPreferenceCompat) d0(showTimeSincePlaySubscriptionKey);
            if (showTimeSincePlaySubscriptionPreference != null) {
                showTimeSincePlaySubscriptionPreference.A(app.showTimeSincePlaySubscription);
                showTimeSincePlaySubscriptionPreference.a0 = this;
                showTimeSincePlaySubscriptionPreference.v();
            }

            final String WOLFRAM_ALPHA_APP_CONSUMER_SECRET = app.consumerSecret;
            applyKeyPreference(WOLFRAM_ALPHA_APP_CONSUMER_SECRET);

            String retActSubWoutReSubMinsKey = app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key);
            EditTextPreference retActSubWoutReSubMinsPreference = (EditTextPreference) d0(retActSubWoutReSubMinsKey);
            if (retActSubWoutReSubMinsPreference != null) {
                // Stored as integer text, e.g. 15 becomes "15".
                retActSubWoutReSubMinsPreference.A(Integer.toString(app.subscriptionRetryMinutes));
                retActSubWoutReSubMinsPreference.a0 = this;
                retActSubWoutReSubMinsPreference.v();
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTIONS_KEY = APP.ocpSubscriptionsKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTIONS_KEY);

            String queryNoKey = app.getString(R.string.prefs_examples_update_duration_key);
            ListPreference queryNoPreference = (ListPreference) d0(queryNoKey);
            if (queryNoPreference != null) {
                queryNoPreference.B(String.valueOf(app.queryIndex));
                queryNoPreference.a0 = this;
                queryNoPreference.v();
            }

            String apiServercategoryKey = app.getString(R.string.prefs_apiserver_category_key);
            developerPreference = (ListPreference) d0(apiServercategoryKey);
            if (developerPreference != null) {
                setValueAndSummary(developerPreference, app.apiServerCategory, true);
                developerPreference.a0 = this;
                developerPreference.v();
            }

            String maxHistoryQueriesKey = app.getString(R.string.prefs_max_number_of_history_queries_key);
            EditTextPreference maxHistoryQueriesPreference = (EditTextPreference) d0(maxHistoryQueriesKey);
            if (maxHistoryQueriesPreference != null) {
                maxHistoryQueriesPreference.A(String.valueOf(app.maxHistoryQueries));
                maxHistoryQueriesPreference.a0 = this;
                maxHistoryQueriesPreference.v();
            }

            String maxHistoryDaysKey = app.getString(R.string.prefs_max_duration_of_history_queries_key);
            EditTextPreference maxHistoryDaysPreference = (EditTextPreference) d0(maxHistoryDaysKey);
            if (maxHistoryDaysPreference != null) {
                String integerText = String.valueOf(app.maxHistoryDays);
                maxHistoryDaysPreference.A(integerText);
                maxHistoryDaysPreference.a0 = this;
                maxHistoryDaysPreference.v();
            }

            String showSubscriptionActivatedDialogKey = app.getString(R.string.prefs_show_subscription_activated_dialog_key);
            SwitchPreferenceCompat showSubscriptionActivatedDialogPreference =
                    (SwitchPreferenceCompat) d0(showSubscriptionActivatedDialogKey);
            if (showSubscriptionActivatedDialogPreference != null) {
                showSubscriptionActivatedDialogPreference.A(app.showSubscriptionActivatedDialog);
                showSubscriptionActivatedDialogPreference.a0 = this;
                showSubscriptionActivatedDialogPreference.v();
            }

            String useNNetKey = app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key);
            SwitchPreferenceCompat useNNetPreference = (SwitchPreferenceCompat) d0(useNNetKey);
            if (useNNetPreference != null) {
                useNNetPreference.A(app.showSubscriptionActivatedDialog);
                useNNetPreference.a0 = this;
                useNNetPreference.v();
            }

            String debugKey = app.getString(R.string.prefs_debugging_info_key);
            developerPreference = d0(debugKey);
            if (developerPreference != null) {
                // SettingsListener is stored in b0; its c(Preference) starts DebugActivity when an
                // Activity is attached.
                developerPreference.b0 = new SettingsListener(this);
                developerPreference.v();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreatePreferences.
        outState.putBoolean("show_developer_options", showDeveloperOptions);
        outState.putBoolean("show_developer_options_coming_from_favorites", showDeveloperOptionsFromFavorites);
        outState.putBoolean("isLanguageIntegerChanged", languageIntegerChanged);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // set WolframAlphaActivity custom title
        if (activity != null) {
            f.k_2 hostActivity = this.j();
            WolframAlphaActivity.setActivityTitle(app.getLocalizedString(hostActivity, R.string.settings), activity);
        }
        // set background color for this fragment
        W().setBackgroundResource(R.color.app_backgroundColor);
    }

    /**
     * Loads the preferences, and the developer preferences when they are shown.
     *
     * @param savedInstanceState saved state of the fragment
     * @param rootKey            key of the preference screen to show, or null
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The flags are restored before loading because showDeveloperOptions decides whether
        // developer_preferences.xml is loaded below.
        activity = (WolframAlphaActivity) j();
        // restore flags
        if (savedInstanceState != null) {
            // A missing key leaves its flag at the field default, false.
            if (savedInstanceState.containsKey("show_developer_options")) {
                showDeveloperOptions = savedInstanceState.getBoolean("show_developer_options");
            }
            if (savedInstanceState.containsKey("show_developer_options_coming_from_favorites")) {
                showDeveloperOptionsFromFavorites = savedInstanceState.getBoolean("show_developer_options_coming_from_favorites");
            }
            if (savedInstanceState.containsKey("isLanguageIntegerChanged")) {
                languageIntegerChanged = savedInstanceState.getBoolean("isLanguageIntegerChanged");
            }
        }
        final x2.w_2 PREFERENCE_MANAGER = T0;
        if (PREFERENCE_MANAGER == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen preferenceScreen;
        // load preferences.xml
        final Preference UI = PREFERENCE_MANAGER.c(V(), R.xml.preferences, null);
        // set the preference screen
        preferenceScreen = (PreferenceScreen) UI;
        Preference rootPreference = preferenceScreen;
        // A rootKey that names nothing, or names something other than a PreferenceScreen, throws
        // IllegalArgumentException.
        if (rootKey != null) {
            // show the sub screen with the given key
            rootPreference = preferenceScreen.A(rootKey);
            if (!(rootPreference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(
                        "Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }
        final PreferenceScreen PREFERENCE_SCREEN = (PreferenceScreen) rootPreference;
        f0(PREFERENCE_SCREEN);
        // developer section
        if (showDeveloperOptions) {
            // verify preference storage has been initialized
            final x2.w_2 preferenceManager = T0;
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // load developer_preferences.xml
            final Preference UII = preferenceManager.c(V(), R.xml.developer_preferences, T0.g);
            // The developer screen is inflated with T0.g as the third argument, while the main
            // screen passed null.
            final PreferenceScreen PREFERENCE_SCREEN2 = (PreferenceScreen) UII;
            f0(PREFERENCE_SCREEN2);
        }

        // the language preference is hidden unless this is the pro app package
        final WolframAlphaBaseApplication APP = app;
        Preference preference = d0(APP.getString(R.string.prefs_language_key));
        if (preference != null) {
            if (!APP.isProAppPackage()) {
                preference = d0(APP.getString(R.string.prefs_language_key));
                if (preference != null) {
                    preference.x(false);
                }
            }
        }

        // In the pro package these four preferences get x(true); elsewhere they keep whatever the
        // XML sets.
        if (APP.isProAppPackage()) {
            preference = d0(APP.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key));
            if (preference != null) {
                preference.x(true);
            }

            preference = d0(APP.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key));
            if (preference != null) {
                preference.x(true);
            }

            preference = d0(APP.getString(R.string.prefs_show_subscription_activated_dialog_key));
            if (preference != null) {
                preference.x(true);
            }

            preference = d0(APP.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key));
            if (preference != null) {
                preference.x(true);
            }
        }
    }

    public void applyKeyPreference(final String KEY_MAYBE) {
        byte[] fileContents = app.getDrawablePngBytes(R.drawable.future_splat_icon);
        String fileId = WolframAlphaBaseApplication.md5Hex(fileContents);
        byte[] keyBuffer = WolframAlphaBaseApplication.
                parseByteList(KEY_MAYBE);
        keyBuffer = WolframAlphaBaseApplication.xorBytes(keyBuffer, fileId.getBytes());

        final String someValue = new String(keyBuffer, StandardCharsets.UTF_8);
    }

    /**
     * Handle WolframAlphaActivity refresh
     *
     * @param wipeFavorites not used
     */
    public void navigateBack(boolean wipeFavorites) {
        if (activity == null || app == null) {
            return;
        }

        // leave the settings screen
        try {
            // Developer options opened from favorites return to the favorites screen; otherwise
            // closeDeveloperOptions is called. Closing plain settings also reports a pending
            // language change.
            if (showDeveloperOptions) {
                if (showDeveloperOptionsFromFavorites) {
                    activity.setTitleText(activity.getString(R.string.favorites));
                    // keep the FavoritesFragment on top
                    Fragment fragment = WolframAlphaBaseApplication.getTopFragment(activity.p());
                    // activity.favoritesFragment is replaced only when the top fragment is a
                    // FavoritesFragment.
                    if (fragment instanceof FavoritesFragment) {
                        activity.favoritesFragment = (FavoritesFragment) fragment;
                    }
                    activity.p().P();
                    activity.showFragment(2);
                } else {
                    activity.closeDeveloperOptions();
                }
            } else {
                activity.p().P();
                activity.onSettingsClosed();
                if (languageIntegerChanged) {
                    // Cleared before onLanguageChanged, so the change is reported once even if
                    // that call throws.
                    languageIntegerChanged = false;
                    activity.onLanguageChanged(true);
                }
            }
            // Any exception above is swallowed, and one thrown earlier also skips refreshUi.
            activity.refreshUi();
        } catch (Exception e) {
            // ignored
        }
    }
}
