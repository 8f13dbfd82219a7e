/*
 * WebViewClient for a WebFragment that keeps every navigation inside the same WebView, passing
 * each url through WebFragment.ensureHttps, and can hide the owner's progress view once a page
 * finishes loading.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
public class FragmentWebViewClient extends WebViewClient {
  public final WebFragment owner;
  /**
   * Set by WebFragment before the client is attached; when false, the progress view stays visible
   * after loading.
   */
  public boolean hideProgressOnFinish;
  
  public FragmentWebViewClient(WebFragment owner) {
    this.owner = owner;
  }
  
  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    // progressView is assigned in WebFragment.showProgress, so it is null until that has run.
    if (hideProgressOnFinish && owner.progressView != null) {
      owner.progressView.setVisibility(View.GONE);
    }
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    view.loadUrl(WebFragment.ensureHttps(url));
    // Returning true tells the WebView the client has handled the url, since the rewritten url was
    // loaded explicitly.
    return true;
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    // The request-based overload applies the same rewrite to the request's url.
    view.loadUrl(WebFragment.ensureHttps(request.getUrl().toString()));
    return true;
  }
}
