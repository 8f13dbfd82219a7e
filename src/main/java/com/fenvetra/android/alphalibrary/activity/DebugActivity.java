/*
 * Shows a text report of the app's build, device and query settings, and copies that text to the
 * clipboard on request. The report is built once in onCreate from the shared application instance.
 * Nothing refreshes it while the screen stays open, so changed settings appear only after the
 * screen is opened again.
 */
package com.fenvetra.android.alphalibrary.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.listeners.ViewClickDispatcher;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphapro.R;

/**
 * Debugging information, opened from the developer settings: the build, the server the queries
 * go to and the settings that shape them, with a button that copies the text.
 */
public class DebugActivity extends AppCompatActivity {
    public TextView infoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        setTitle(R.string.debug_info_title);
        infoText = findViewById(R.id.debug_info_text);
        // debugInfo reads WolframAlphaBaseApplication.sharedInstance, so the application must be
        // set up before this screen is created.
        infoText.setText(debugInfo());
        // The copy button's click goes through a ViewClickDispatcher built with the code 8 and
        // this activity.
        findViewById(R.id.debug_copy_button).setOnClickListener(new ViewClickDispatcher(8, this));
    }

    public String debugInfo() {
        WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
        // Each line joins a label and a value with a newline. String concatenation prints a null
        // field as "null" instead of failing.
        return "Version: " + app.getVersionName()
                + "\nPackage: " + getPackageName()
                + "\nBuild: " + getString(R.string.build_name)
                + "\nDevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", SDK " + Build.VERSION.SDK_INT
                + "\nAPI server: " + app.apiServer + " (" + app.apiHost + ")"
                + "\nExamples server: " + app.apiServerCategory
                + "\nLanguage: " + WolframAlphaBaseApplication.getLanguageCode(this, app.languageIndex)
                + "\nUnits: " + app.unitSystem
                + "\nFont size: " + app.fontSizeLevel
                + "\nImage format: " + app.imageFormat
                + "\nScan timeout: " + app.scanTimeout
                + "\nAsync timeout: " + app.asyncTimeout
                + "\nRecalculate: " + app.recalcEnabled
                + "\nLocation: " + app.locationTracker.isLocationEnabled;
    }

    /**
     * Copies the debugging information to the clipboard.
     */
    public void onCopyButtonClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently in infoText as the primary clip, labelled with the screen's
        // title.
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.debug_info_title), infoText.getText()));
    }
}
