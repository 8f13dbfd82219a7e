package com.fenvetra.android.alphalibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The web view of the app's web pages (frag_web_view). */
public class CustomWebView extends WebView {
    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
