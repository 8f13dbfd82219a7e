/*
 * Fragment that shows web content from one of three sources: a url, a raw resource id or an html
 * string, all kept under bundle keys across recreation. onViewCreated sets the title, configures
 * the WebView with a FragmentWebViewClient, shows the progress spinner and then loads content. The
 * url loads first; a non-zero resId is then loaded in its place, and html is used only when resId
 * is 0. The client hides the spinner through progressView when a page finishes.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.fenvetra.android.alphalibrary.DrawableTintUtils;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.view.CustomWebView;
import com.fenvetra.android.alphapro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class WebFragment extends WolframBaseFragment {
  
  public final WolframAlphaBaseApplication app = WolframAlphaBaseApplication.sharedInstance;
  
  public View rootView;
  public CustomWebView webView;
  public View progressView;
  
  public String title;
  public int resId;
  public String url;
  public String html;
  
  public static String ensureHttps(String url) {
    return (url != null
            && url.contains("http://")
            && !url.contains("functions.example")
            && !url.contains("encyclopedia.example"))
        ? url.replace("http://", "https://")
        : url;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only keys present in the bundle are restored; a missing "resId" leaves 0, which means no raw
    // resource.
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey("url")) {
        url = savedInstanceState.getString("url");
      }
      if (savedInstanceState.containsKey("title")) {
        title = savedInstanceState.getString("title");
      }
      if (savedInstanceState.containsKey("resId")) {
        resId = savedInstanceState.getInt("resId");
      }
      if (savedInstanceState.containsKey("html")) {
        html = savedInstanceState.getString("html");
      }
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.frag_web_view, container, false);
    return rootView;
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    // All four values are saved even when null, so on restore containsKey is true and the field
    // simply comes back null.
    outState.putString("url", url);
    outState.putString("title", title);
    outState.putInt("resId", resId);
    outState.putString("html", html);
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    
    WolframAlphaActivity activity = (WolframAlphaActivity) getActivity();
    // The title comes from the field, which onCreate may have restored.
    WolframAlphaActivity.setActivityTitle(title, activity);
    
    webView = rootView.findViewById(R.id.webview);
    
    // the insets pass through unchanged
    ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> insets);
    
    FragmentWebViewClient client = new FragmentWebViewClient(this);
    // Lets the client hide the spinner in onPageFinished.
    client.hideProgressOnFinish = true;
    webView.setWebViewClient(client);
    
    WebSettings settings = webView.getSettings();
    // JavaScript is enabled, and pinch zoom works without the on-screen zoom buttons.
    settings.setJavaScriptEnabled(true);
    settings.setBuiltInZoomControls(true);
    settings.setDisplayZoomControls(false);
    settings.setSupportZoom(true);
    settings.setUserAgentString(app.getUserAgent());
    
    // Must run before loading, since it assigns progressView, which the client reads when a page
    // finishes.
    showProgress();
    
    if (url != null) {
      // A url load can be replaced by the resource or html load below in the same WebView.
      webView.loadUrl(url);
    }
    
    // 0 is never a valid Android resource id, so it marks "no raw resource".
    if (resId != 0) {
      StringBuilder builder = new StringBuilder();
      BufferedReader input = null;
      try {
        input = new BufferedReader(new InputStreamReader(requireActivity().getResources().openRawResource(resId)));
        // readLine strips line breaks, so a newline is appended after each line.
        while (input.ready()) {
          builder.append(input.readLine()).append('\n');
        }
      } catch (IOException ignore) {
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      
      // Loads the resource text as UTF-8 html with no base url.
      webView.loadDataWithBaseURL(null, builder.toString(), "text/html", "UTF-8", null);
    }
    else if (html != null) {
      webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
  }
  
  public final void showProgress() {
    // Also stores the spinner container in progressView for FragmentWebViewClient to hide later.
    progressView = rootView.findViewById(R.id.frag_web_view_progress_spinner_webview);
    Drawable indeterminateDrawable = ((ProgressBar) progressView.findViewById(R.id.progressbar_webview)).getIndeterminateDrawable();
    
    // Tints the spinner's indeterminate drawable with the history progress colour and labels it
    // with the localized loading text.
    DrawableTintUtils.setTint(indeterminateDrawable, app.getColor(R.color.progressbar_history_color));
    ((TextView) progressView.findViewById(R.id.progressbar_text_webview)).setText(app.getLocalizedString(getActivity(), R.string.loading));
    progressView.setVisibility(View.VISIBLE);
  }
}
