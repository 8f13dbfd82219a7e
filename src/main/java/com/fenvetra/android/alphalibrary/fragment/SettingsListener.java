/*
 * Serves one SettingsFragment in three roles: it handles the common dialog's result, opens
 * DebugActivity from a preference click, and reacts to the return from the system location
 * settings. A type 4 dialog result with the positive position launches the location source
 * settings through the fragment's settingsLauncher, while the negative position switches the
 * location preference off. On return from settings, the launcher's callback checks whether device
 * location is now on, then either tells the activity's locationHelper or switches the preference
 * off.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.FragmentResultListener;
import androidx.preference.Preference;

import com.fenvetra.android.alphalibrary.activity.DebugActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

public final class SettingsListener implements Preference.OnPreferenceClickListener, FragmentResultListener,
        ActivityResultCallback<ActivityResult> {

        public final SettingsFragment fragment;

        public SettingsListener(SettingsFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Result of the common dialog fragment.
         */
        @Override
        public void onFragmentResult(String requestKey, Bundle result) {
            // -1 and -2 equal DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; getInt gives 0
            // for a missing key, which matches neither, so nothing happens.
            int position = result.getInt("common dialog fragment position");
            int buttonType = result.getInt("common dialog fragment type");
            switch (buttonType) {
                case 4:
                    if (position == -1) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        try {
                            // launch can throw, for example when no activity handles the intent;
                            // the error is dropped and the switch stays on.
                            fragment.settingsLauncher.launch(intent);
                        } catch (Exception e) {
                            // ignored
                        }
                    } else if (position == -2) {
                        // Turns back the switch that onPreferenceChange accepted without enabling
                        // the tracker.
                        fragment.locationPreference.setChecked(false);
                    }
                // Case 4 has no break and falls into default, so any code added to default would
                // also run for type 4.
                default:
                    break;
            }
        }

        /**
         * Opens the debugging info screen.
         */
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (fragment.getActivity() != null) {
                fragment.startActivity(new Intent(fragment.getActivity(), DebugActivity.class));
            }
            // Returns true even with no attached activity, so the click counts as handled either
            // way.
            return true;
        }

        /**
         * Result callback of SettingsFragment.settingsLauncher.
         *
         * @param result activity result
         */
        @Override
        public void onActivityResult(ActivityResult result) {
            WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) fragment.getActivity();
            if (wolframAlphaActivity == null || wolframAlphaActivity.locationHelper == null) {
                return;
            }
            // The result object is never read. What happens next depends only on whether the
            // device location is on now.
            LocationManager locationManager = (LocationManager) wolframAlphaActivity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)) {
                wolframAlphaActivity.locationHelper.onLocationEnabled();
            } else {
                // otherwise switch the location preference off
                SettingsFragment settingsFragment = (SettingsFragment) wolframAlphaActivity.settingsFragment;
                if (settingsFragment != null && settingsFragment.locationPreference != null) {
                    settingsFragment.locationPreference.setChecked(false);
                }
            }
        }
}
