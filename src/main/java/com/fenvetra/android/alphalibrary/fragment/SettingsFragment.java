/*
 * Shows the app settings, with an optional developer section, and keeps each preference in step
 * with a field on the shared application object. onCreatePreferences restores three flags from
 * saved state, inflates the main screen and, when developer options are shown, inflates the
 * developer screen into it. onResume copies the current application values into the preferences
 * and registers this fragment as their change listener; onPreferenceChange writes each accepted
 * value back and reconfigures the engine for some keys. Turning location on while device location
 * is off goes through the common dialog and settingsLauncher, both handled by SettingsListener,
 * and navigateBack picks how to leave the screen from the flags.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.location.LocationManager;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;

import q8.LocationTracker;

import java.nio.charset.StandardCharsets;

/*
 * Settings Fragment
 */
public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * Taken from the static instance at construction time, so that instance must already be set.
     */
    public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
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
     * Set once a language change picks a different index, kept across recreation by
     * onSaveInstanceState, and cleared by navigateBack after it tells the activity.
     */
    public boolean languageIntegerChanged = false;
    /**
     * the location value is modified by listener
     */
    public SwitchPreferenceCompat locationPreference;
    /**
     * opens the location source settings
     */
    public final ActivityResultLauncher<android.content.Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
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
            ((ListPreference) preference).setValue((String) value);
        }
        // summary shows the current value
        preference.setSummary("current: " + value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // receive the results of the common dialog fragment
        getParentFragmentManager().setFragmentResultListener("common dialog fragment request key", this, new SettingsListener(this));
        // Without this call onPrepareOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    /**
     * Lets the activity prepare the menu.
     *
     * @param menu fragment menu
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Assumes the host is a WolframAlphaActivity; the shared menu preparation runs only when
        // that activity asks for items to be hidden.
        if (getActivity() != null && ((WolframAlphaActivity) getActivity()).shouldHideMenuItems()) {
            WolframAlphaActivity.prepareMenu(menu);
        }
    }

    /**
     * Binds the current values and listeners to the preferences.
     */
    @Override
    public void onResume() {
        // Each preference is looked up by key and may be absent, so every block is null-checked.
        // Each one first gets its current value, then this fragment as its change listener.
        super.onResume();

        // location preference
        String locationKey = app.getString(R.string.prefs_location_key);
        // The tracker's isLocationEnabled and updateInterval seed the location switch and the
        // interval list below.
        final LocationTracker TRACK_TARGET = app.locationTracker;
        locationPreference = (SwitchPreferenceCompat) findPreference(locationKey);
        if (locationPreference != null) {
            // Kept in a field because SettingsListener switches it off after the location dialog's
            // negative button, or when location is still off on return from settings.
            locationPreference.setChecked(TRACK_TARGET.isLocationEnabled);
            locationPreference.setOnPreferenceChangeListener(this);
        }

        // location interval
        String locationIntervalKey = app.getString(R.string.prefs_location_interval_key);
        ListPreference intervalPreference = (ListPreference) findPreference(locationIntervalKey);
        if (intervalPreference != null) {
            // A ListPreference holds strings, so the number is turned into text, e.g. 30 becomes
            // "30"; it must equal one of the list's entry values to show as selected.
            String value = String.valueOf(TRACK_TARGET.updateInterval);
            intervalPreference.setValue(value);
            intervalPreference.setOnPreferenceChangeListener(this);
        }

        // keyboard preference
        String keyboardKey = app.getString(R.string.prefs_use_custom_keyboard_key);
        SwitchPreferenceCompat keyboardPreference = (SwitchPreferenceCompat) findPreference(keyboardKey);
        if (keyboardPreference != null) {
            keyboardPreference.setChecked(app.useCustomKeyboard);
            keyboardPreference.setOnPreferenceChangeListener(this);
        }

        // language
        String languageKey = app.getString(R.string.prefs_language_key);
        ListPreference languagePreference = (ListPreference) findPreference(languageKey);
        if (languagePreference != null) {
            // Same string form as the interval: index 2 is stored as "2", and onPreferenceChange
            // parses it back with Integer.parseInt.
            String value = String.valueOf(app.languageIndex);
            languagePreference.setValue(value);
            languagePreference.setOnPreferenceChangeListener(this);
        }

        // units
        String unitsKey = app.getString(R.string.prefs_units_key);
        ListPreference unitsPreference = (ListPreference) findPreference(unitsKey);
        if (unitsPreference != null) {
            unitsPreference.setValue(String.valueOf(app.unitSystem));
            unitsPreference.setOnPreferenceChangeListener(this);
        }

        // font size
        String fontSizeKey = app.getString(R.string.prefs_font_size_key);
        ListPreference fontSizePreference = (ListPreference) findPreference(fontSizeKey);
        if (fontSizePreference != null) {
            fontSizePreference.setValue(String.valueOf(app.fontSizeLevel));
            fontSizePreference.setOnPreferenceChangeListener(this);
        }

        // developer options
        Preference developerPreference;
        // The same flag decides in onCreatePreferences whether the developer screen is inflated,
        // so these keys are looked up only when they can exist.
        if (showDeveloperOptions) {
            // app version
            String appVersionKey = app.getString(R.string.prefs_app_version_key);
            developerPreference = findPreference(appVersionKey);
            PackageInfo pi = null;
            // A NameNotFoundException leaves pi null and the version summary untouched.
            try {
                pi = app.getPackageManager().
                        getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                // nop
            }
            if (pi != null && developerPreference != null) {
                developerPreference.setSummary(pi.versionName);
            }

            String apiServerKey = app.getString(R.string.prefs_apiserver_key);
            developerPreference = (ListPreference) findPreference(apiServerKey);
            if (developerPreference != null) {
                // Passing true writes app.apiServer into the list as well as showing it as
                // "current: " plus the value in the summary.
                setValueAndSummary(developerPreference, app.apiServer, true);
                developerPreference.setOnPreferenceChangeListener(this);
            }
            // Throws ClassCastException unless the application object is a
            // WolframAlphaProApplication.
            final WolframAlphaProApplication APP = (WolframAlphaProApplication) app;
            final String WOLFRAM_ALPHA_PRO_COMPUTE_APP_ID = APP.computeAppId;
            // Each applyKeyPreference call in this block runs the byte steps described at that
            // method on one application key field and touches no preference.
            applyKeyPreference(WOLFRAM_ALPHA_PRO_COMPUTE_APP_ID);

            String imageFormatKey = app.getString(R.string.prefs_imageformat_key);
            developerPreference = (ListPreference) findPreference(imageFormatKey);
            if (developerPreference != null) {
                setValueAndSummary(developerPreference, app.imageFormat, true);
                developerPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTION_KEY = APP.ocpSubscriptionKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTION_KEY);

            String recalcEnabledKey = app.getString(R.string.prefs_recalc_key);
            SwitchPreferenceCompat recalcPreference = (SwitchPreferenceCompat) findPreference(recalcEnabledKey);
            if (recalcPreference != null) {
                recalcPreference.setChecked(app.recalcEnabled);
                recalcPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_PRO_CONSUMER_KEY = APP.proConsumerKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_CONSUMER_KEY);

            String drawRectForImageMapKey = app.getString(R.string.prefs_drawrectforimagemap_key);
            SwitchPreferenceCompat drawRectPreference = (SwitchPreferenceCompat) findPreference(drawRectForImageMapKey);
            if (drawRectPreference != null) {
                drawRectPreference.setChecked(app.drawRectForImageMap);
                drawRectPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_APP_CONSUMER_KEY = app.consumerKey;
            applyKeyPreference(WOLFRAM_ALPHA_APP_CONSUMER_KEY);

            String scanTimeoutKey = app.getString(R.string.prefs_scan_timeout_key);
            EditTextPreference scanTimeoutPreference = (EditTextPreference) findPreference(scanTimeoutKey);
            if (scanTimeoutPreference != null) {
                // Float.toString renders 10f as "10.0", which onPreferenceChange reads back with
                // Float.parseFloat, so shown values round-trip.
                scanTimeoutPreference.setText(Float.toString(app.scanTimeout));
                scanTimeoutPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_PRO_CONSUMER_SECRET = APP.proConsumerSecret;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_CONSUMER_SECRET);
            String asyncTimeoutKey = app.getString(R.string.prefs_async_timeout_key);
            EditTextPreference asyncTimeoutPreference = (EditTextPreference) findPreference(asyncTimeoutKey);
            if (asyncTimeoutPreference != null) {
                asyncTimeoutPreference.setText(Float.toString(app.asyncTimeout));
                asyncTimeoutPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_EXAMPLES_KEY = APP.ocpExamplesKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_EXAMPLES_KEY);

            String showTimeSincePlaySubscriptionKey = app.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key);
            SwitchPreferenceCompat showTimeSincePlaySubscriptionPreference =
                    (SwitchPreferenceCompat) findPreference(showTimeSincePlaySubscriptionKey);
            if (showTimeSincePlaySubscriptionPreference != null) {
                showTimeSincePlaySubscriptionPreference.setChecked(app.showTimeSincePlaySubscription);
                showTimeSincePlaySubscriptionPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_APP_CONSUMER_SECRET = app.consumerSecret;
            applyKeyPreference(WOLFRAM_ALPHA_APP_CONSUMER_SECRET);

            String retActSubWoutReSubMinsKey = app.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key);
            EditTextPreference retActSubWoutReSubMinsPreference = (EditTextPreference) findPreference(retActSubWoutReSubMinsKey);
            if (retActSubWoutReSubMinsPreference != null) {
                // Minutes are shown as integer text, so onPreferenceChange refuses anything
                // Integer.parseInt rejects, such as "1.5".
                retActSubWoutReSubMinsPreference.setText(Integer.toString(app.subscriptionRetryMinutes));
                retActSubWoutReSubMinsPreference.setOnPreferenceChangeListener(this);
            }

            final String WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTIONS_KEY = APP.ocpSubscriptionsKey;
            applyKeyPreference(WOLFRAM_ALPHA_PRO_OCP_WOLFRAM_SUBSCRIPTIONS_KEY);

            String queryNoKey = app.getString(R.string.prefs_examples_update_duration_key);
            ListPreference queryNoPreference = (ListPreference) findPreference(queryNoKey);
            if (queryNoPreference != null) {
                queryNoPreference.setValue(String.valueOf(app.queryIndex));
                queryNoPreference.setOnPreferenceChangeListener(this);
            }

            String apiServercategoryKey = app.getString(R.string.prefs_apiserver_category_key);
            developerPreference = (ListPreference) findPreference(apiServercategoryKey);
            if (developerPreference != null) {
                // Same pattern as the API server list: the current category is selected and echoed
                // in the summary.
                setValueAndSummary(developerPreference, app.apiServerCategory, true);
                developerPreference.setOnPreferenceChangeListener(this);
            }

            String maxHistoryQueriesKey = app.getString(R.string.prefs_max_number_of_history_queries_key);
            EditTextPreference maxHistoryQueriesPreference = (EditTextPreference) findPreference(maxHistoryQueriesKey);
            if (maxHistoryQueriesPreference != null) {
                maxHistoryQueriesPreference.setText(String.valueOf(app.maxHistoryQueries));
                maxHistoryQueriesPreference.setOnPreferenceChangeListener(this);
            }

            String maxHistoryDaysKey = app.getString(R.string.prefs_max_duration_of_history_queries_key);
            EditTextPreference maxHistoryDaysPreference = (EditTextPreference) findPreference(maxHistoryDaysKey);
            if (maxHistoryDaysPreference != null) {
                // Shown as plain integer text, e.g. 30 becomes "30", and read back with
                // Integer.parseInt.
                String integerText = String.valueOf(app.maxHistoryDays);
                maxHistoryDaysPreference.setText(integerText);
                maxHistoryDaysPreference.setOnPreferenceChangeListener(this);
            }

            String showSubscriptionActivatedDialogKey = app.getString(R.string.prefs_show_subscription_activated_dialog_key);
            SwitchPreferenceCompat showSubscriptionActivatedDialogPreference =
                    (SwitchPreferenceCompat) findPreference(showSubscriptionActivatedDialogKey);
            if (showSubscriptionActivatedDialogPreference != null) {
                showSubscriptionActivatedDialogPreference.setChecked(app.showSubscriptionActivatedDialog);
                showSubscriptionActivatedDialogPreference.setOnPreferenceChangeListener(this);
            }

            String useNNetKey = app.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key);
            SwitchPreferenceCompat useNNetPreference = (SwitchPreferenceCompat) findPreference(useNNetKey);
            if (useNNetPreference != null) {
                useNNetPreference.setChecked(app.alwaysAllowMathModel);
                useNNetPreference.setOnPreferenceChangeListener(this);
            }

            String debugKey = app.getString(R.string.prefs_debugging_info_key);
            developerPreference = findPreference(debugKey);
            if (developerPreference != null) {
                // SettingsListener is the click listener; its onPreferenceClick starts DebugActivity
                // when an Activity is attached.
                developerPreference.setOnPreferenceClickListener(new SettingsListener(this));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreatePreferences exactly, or the flags come
        // back false after recreation.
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
            // The activity field is set in onCreatePreferences, which PreferenceFragmentCompat
            // calls during onCreate, so it is already filled when the host is a
            // WolframAlphaActivity.
            FragmentActivity hostActivity = this.getActivity();
            WolframAlphaActivity.setActivityTitle(app.getLocalizedString(hostActivity, R.string.settings), activity);
        }
        // set background color for this fragment
        requireView().setBackgroundResource(R.color.app_backgroundColor);
    }

    /**
     * Loads the preferences, and the developer preferences when they are shown.
     *
     * @param savedInstanceState saved state of the fragment
     * @param rootKey            key of the preference screen to show, or null
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Cast once here and reused by onViewCreated, onPreferenceChange and navigateBack; a host
        // of any other type throws ClassCastException.
        activity = (WolframAlphaActivity) getActivity();
        // restore flags
        if (savedInstanceState != null) {
            // Each key is checked first so that a missing key keeps the field's default of false.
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
        // getPreferenceManager is filled by super.onCreate, and onCreatePreferences runs inside
        // it, so this guard only trips if the method is called directly.
        final PreferenceManager PREFERENCE_MANAGER = getPreferenceManager();
        if (PREFERENCE_MANAGER == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        PreferenceScreen preferenceScreen;
        // load preferences.xml
        final Preference UI = PREFERENCE_MANAGER.inflateFromResource(requireContext(), R.xml.preferences, null);
        // set the preference screen
        preferenceScreen = (PreferenceScreen) UI;
        Preference rootPreference = preferenceScreen;
        // A null rootKey shows the whole screen; otherwise it must name a nested PreferenceScreen,
        // and a missing key or another preference type throws IllegalArgumentException.
        if (rootKey != null) {
            // show the sub screen with the given key
            rootPreference = preferenceScreen.findPreference(rootKey);
            if (!(rootPreference instanceof PreferenceScreen)) {
                throw new IllegalArgumentException(
                        "Preference object with key " + rootKey + " is not a PreferenceScreen");
            }
        }
        final PreferenceScreen PREFERENCE_SCREEN = (PreferenceScreen) rootPreference;
        setPreferenceScreen(PREFERENCE_SCREEN);
        // developer section
        if (showDeveloperOptions) {
            // verify preference storage has been initialized
            final PreferenceManager preferenceManager = getPreferenceManager();
            if (preferenceManager == null) {
                throw new RuntimeException("This should be called after super.onCreate.");
            }
            // load developer_preferences.xml
            final Preference UII = preferenceManager.inflateFromResource(requireContext(), R.xml.developer_preferences, getPreferenceScreen());
            // The developer screen is inflated into the current screen, while the main
            // screen passed null.
            final PreferenceScreen PREFERENCE_SCREEN2 = (PreferenceScreen) UII;
            setPreferenceScreen(PREFERENCE_SCREEN2);
        }

        // the language preference is hidden unless this is the pro app package
        final WolframAlphaBaseApplication APP = app;
        Preference preference = findPreference(APP.getString(R.string.prefs_language_key));
        if (preference != null) {
            // Hiding with setVisible leaves the preference's stored value in place and only
            // removes it from the list.
            if (!APP.isProAppPackage()) {
                preference = findPreference(APP.getString(R.string.prefs_language_key));
                if (preference != null) {
                    preference.setVisible(false);
                }
            }
        }

        // Each lookup returns null when neither inflated screen has the key, and that preference
        // is then skipped.
        if (APP.isProAppPackage()) {
            preference = findPreference(APP.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key));
            if (preference != null) {
                preference.setVisible(true);
            }

            preference = findPreference(APP.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key));
            if (preference != null) {
                preference.setVisible(true);
            }

            preference = findPreference(APP.getString(R.string.prefs_show_subscription_activated_dialog_key));
            if (preference != null) {
                preference.setVisible(true);
            }

            preference = findPreference(APP.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key));
            if (preference != null) {
                preference.setVisible(true);
            }
        }
    }

    /**
     * Hands a changed value to the application field that onCreate read it into, so the change
     * takes effect at once; the engine is configured again where it reads the field. A number
     * that doesn't parse is refused and not stored.
     *
     * @param preference changed preference
     * @param newValue   String for lists and text, Boolean for switches
     * @return true to store the value
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The branches below are exclusive; a key that matches none changes nothing and is still
        // accepted.
        final WolframAlphaBaseApplication APP = app;
        final String key = preference.getKey();
        // Only language, units, font size, API server, image format and scan timeout set this;
        // configureEngine then runs once, after the value is accepted.
        boolean reconfigure = false;
        try {
            if (key.equals(APP.getString(R.string.prefs_location_key))) {
                // Switch preferences deliver a Boolean and list and text preferences a String, so
                // a key wired to another preference type throws ClassCastException here.
                boolean enabled = (Boolean) newValue;
                LocationManager locationManager = (LocationManager) APP.getSystemService(Context.LOCATION_SERVICE);
                // The dialog path leaves the tracker unchanged yet returns true, so the switch
                // shows on until SettingsListener either launches settings or switches it back
                // off; with no attached activity the tracker is enabled even if device location is
                // off.
                if (enabled && activity != null && (locationManager == null || !LocationManagerCompat.isLocationEnabled(locationManager))) {
                    // the device location is off: offer its settings (common dialog type 4)
                    WolframAlphaActivity.showMessageDialog(getParentFragmentManager(),
                            APP.getLocalizedString(activity, R.string.location_settings_dialog_message),
                            APP.getLocalizedString(activity, R.string.location_settings_dialog_title),
                            APP.getLocalizedString(activity, R.string.yes_label),
                            APP.getLocalizedString(activity, R.string.no_label), 4);
                } else {
                    APP.locationTracker.isLocationEnabled = enabled;
                    APP.locationTracker.setActive(enabled);
                }
            } else if (key.equals(APP.getString(R.string.prefs_location_interval_key))) {
                // A value that does not parse returns false, so both the tracker and the list keep
                // their old interval.
                APP.locationTracker.setUpdateInterval(Integer.parseInt((String) newValue));
            } else if (key.equals(APP.getString(R.string.prefs_use_custom_keyboard_key))) {
                APP.useCustomKeyboard = (Boolean) newValue;
            } else if (key.equals(APP.getString(R.string.prefs_language_key))) {
                int languageIndex = Integer.parseInt((String) newValue);
                // The |= never clears the flag: going from 0 to 2 and back to 0 leaves it true
                // until navigateBack resets it.
                languageIntegerChanged |= languageIndex != APP.languageIndex;
                APP.languageIndex = languageIndex;
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_units_key))) {
                APP.unitSystem = Integer.parseInt((String) newValue);
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_font_size_key))) {
                APP.fontSizeLevel = Integer.parseInt((String) newValue);
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_apiserver_key))) {
                APP.apiServer = (String) newValue;
                // Passing false because the preference stores newValue itself once this returns
                // true; only the summary is updated here.
                setValueAndSummary(preference, newValue, false);
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_imageformat_key))) {
                APP.imageFormat = (String) newValue;
                setValueAndSummary(preference, newValue, false);
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_recalc_key))) {
                APP.recalcEnabled = (Boolean) newValue;
            } else if (key.equals(APP.getString(R.string.prefs_drawrectforimagemap_key))) {
                APP.drawRectForImageMap = (Boolean) newValue;
            } else if (key.equals(APP.getString(R.string.prefs_scan_timeout_key))) {
                // Float.parseFloat also accepts text such as "1e1"; anything it rejects ends in
                // the catch below.
                APP.scanTimeout = Float.parseFloat((String) newValue);
                reconfigure = true;
            } else if (key.equals(APP.getString(R.string.prefs_async_timeout_key))) {
                APP.asyncTimeout = Float.parseFloat((String) newValue);
            } else if (key.equals(APP.getString(R.string.prefs_show_time_since_play_sub_pur_beside_pro_subscription_plan_key))) {
                APP.showTimeSincePlaySubscription = (Boolean) newValue;
            } else if (key.equals(APP.getString(R.string.prefs_set_duration_for_ret_act_sub_wout_rel_on_subepoint_imm_aft_gplay_subpurc_inmins_key))) {
                // Empty text or "1.5" throws NumberFormatException, so the field keeps its
                // previous value.
                APP.subscriptionRetryMinutes = Integer.parseInt((String) newValue);
            } else if (key.equals(APP.getString(R.string.prefs_examples_update_duration_key))) {
                APP.queryIndex = Integer.parseInt((String) newValue);
            } else if (key.equals(APP.getString(R.string.prefs_apiserver_category_key))) {
                APP.apiServerCategory = (String) newValue;
                setValueAndSummary(preference, newValue, false);
            } else if (key.equals(APP.getString(R.string.prefs_max_number_of_history_queries_key))) {
                APP.maxHistoryQueries = Integer.parseInt((String) newValue);
            } else if (key.equals(APP.getString(R.string.prefs_max_duration_of_history_queries_key))) {
                APP.maxHistoryDays = Integer.parseInt((String) newValue);
            } else if (key.equals(APP.getString(R.string.prefs_show_subscription_activated_dialog_key))) {
                APP.showSubscriptionActivatedDialog = (Boolean) newValue;
            } else if (key.equals(APP.getString(R.string.prefs_always_allow_math_detection_model_to_be_used_key))) {
                APP.alwaysAllowMathModel = (Boolean) newValue;
            }
        } catch (NumberFormatException e) {
            // Returning false tells the preference to drop the new value; only
            // NumberFormatException is caught, so a wrong value type still throws.
            return false;
        }
        if (reconfigure) {
            APP.configureEngine();
        }
        return true;
    }

    /**
     * Reads the PNG bytes of a drawable, takes their MD5 as a hex string, parses the given text
     * into bytes with parseByteList, XORs those with the hex string's bytes, and builds a UTF-8
     * string from the result.
     */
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
        // Either field may be null: activity when the host was not attached during
        // onCreatePreferences, app when the static instance was not set.
        if (activity == null || app == null) {
            return;
        }

        // leave the settings screen
        try {
            // Three exits: developer options opened from favorites, developer options opened
            // elsewhere, and the normal settings screen.
            if (showDeveloperOptions) {
                if (showDeveloperOptionsFromFavorites) {
                    activity.setToolbarTitle(activity.getString(R.string.favorites));
                    // keep the FavoritesFragment on top
                    Fragment fragment = WolframAlphaBaseApplication.getTopFragment(activity.getSupportFragmentManager());
                    if (fragment instanceof FavoritesFragment) {
                        activity.favoritesFragment = (FavoritesFragment) fragment;
                    }
                    activity.getSupportFragmentManager().popBackStack();
                    activity.showFragment(2);
                } else {
                    activity.closeDeveloperOptions();
                }
            } else {
                activity.getSupportFragmentManager().popBackStack();
                activity.onSettingsClosed();
                // The flag is cleared before the call, so a second navigateBack does not report
                // the same language change again.
                if (languageIntegerChanged) {
                    languageIntegerChanged = false;
                    activity.onLanguageChanged(true);
                }
            }
            // Runs on every path, but any exception above is swallowed and skips the remaining
            // steps, this refresh included.
            activity.refreshUi();
        } catch (Exception e) {
            // ignored
        }
    }
}
