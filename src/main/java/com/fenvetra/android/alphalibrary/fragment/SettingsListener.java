package com.fenvetra.android.alphalibrary.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.s0_2;
import androidx.preference.Preference;

import com.fenvetra.android.alphalibrary.activity.DebugActivity;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;

/**
 * A single callback class for SettingsFragment. Fragment results, the debugging preference and the
 * settingsLauncher result all arrive here.
 */
public final class SettingsListener implements x2.l_2, s0_2, c.b_2 {

        public final SettingsFragment fragment;

        public SettingsListener(SettingsFragment fragment) {
            super();
            this.fragment = fragment;
        }

        /**
         * Result of the common dialog fragment.
         */
        @Override
        public void e(Bundle result, String requestKey) {
            int position = result.getInt("common dialog fragment position");
            int buttonType = result.getInt("common dialog fragment type");
            // Only type 4 is handled; any other type is ignored.
            switch (buttonType) {
                case 4:
                    // -1 and -2 are the values of DialogInterface.BUTTON_POSITIVE and
                    // BUTTON_NEGATIVE.
                    if (position == -1) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // If the settings screen cannot be launched, the exception is swallowed
                        // and the location switch is left as it is.
                        try {
                            fragment.settingsLauncher.a(intent);
                        } catch (Exception e) {
                            // ignored
                        }
                    } else if (position == -2) {
                        fragment.locationPreference.A(false);
                    }
                default:
                    break;
            }
        }

        /**
         * Opens the debugging info screen.
         */
        @Override
        public void c(Preference preference) {
            if (fragment.j() != null) {
                fragment.c0(new Intent(fragment.j(), DebugActivity.class));
            }
        }

        /**
         * Result callback of SettingsFragment.settingsLauncher.
         *
         * @param result activity result
         */
        @Override
        public void a(Object result) {
            WolframAlphaActivity wolframAlphaActivity = (WolframAlphaActivity) fragment.j();
            // Nothing happens when the fragment is detached or the activity has no locationHelper.
            if (wolframAlphaActivity == null || wolframAlphaActivity.locationHelper == null) {
                return;
            }
            // The result object is never read. What happens next depends only on l0.a_2.m for the
            // activity.
            if (l0.a_2.m(wolframAlphaActivity)) {
                wolframAlphaActivity.locationHelper.onLocationEnabled();
            } else {
                // otherwise switch the location preference off
                SettingsFragment settingsFragment = wolframAlphaActivity.settingsFragment;
                if (settingsFragment != null && settingsFragment.locationPreference != null) {
                    settingsFragment.locationPreference.A(false);
                }
            }
        }
}
