package com.fenvetra.android.alphalibrary;

import android.content.Intent;

import app.camera.LicenseCallback;
import app.tasks.LicenseChecker;

import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment;

/**
 * The licence check of the main fragment (free store builds): made as the application's
 * pendingAction, it checks the licence at once; LicenseCallback gets the answer. retryMode picks
 * the retry form of the unlicensed dialog.
 */
public final class FragmentCallback {
    public final Object fragment;
    public final Object activity;
    public final Object application;
    public final Object licenseChecker;
    public boolean retryMode;

    public FragmentCallback(WolframAlphaFragment fragment) {
        this.fragment = fragment;
        this.activity = fragment.hostActivity;
        this.application = fragment.application;
        this.licenseChecker = new LicenseChecker(fragment.hostActivity);
        checkLicense(WolframAlphaActivity.buildServiceIntent(fragment.application.serviceIntentKey));
    }

    public final void checkLicense(Intent serviceIntent) {
        ((LicenseChecker) this.licenseChecker).checkAccess(serviceIntent, new LicenseCallback(this));
    }
}
