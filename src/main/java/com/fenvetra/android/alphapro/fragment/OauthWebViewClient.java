/*
 * Watches a WebView's navigation for a redirect that carries an OAuth verifier and stores the
 * verifier in the ProOnBoardingFragment's app data. It then issues a POST to the access-token
 * endpoint with the fragment's webFragment passed in. Both shouldOverrideUrlLoading overloads
 * share handleOauthVerifier, and they block the page load when it matches. onPageFinished hides
 * the owner's progress view only from the second finished page onward, because the fragment sets
 * hideProgressOnFinish to false beforehand.
 */
package com.fenvetra.android.alphapro.fragment;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.github.scribejava.core.model.Verb;
import com.fenvetra.android.alphalibrary.fragment.FragmentWebViewClient;
import app.auth.AccountUrls;

public final class OauthWebViewClient extends FragmentWebViewClient {

    public final ProOnBoardingFragment owner2;

    public OauthWebViewClient(final ProOnBoardingFragment fragment) {

        super(fragment);
        this.owner2 = fragment;
    }

    public final boolean handleOauthVerifier(final String url) {

        boolean handled = false;
        if (url.contains("comvendorid://create") &&
            url.contains("oauth_verifier")) {

            // Skip "oauth_verifier=" and keep the value up to the next parameter
            String verifier = url.substring(url.indexOf("oauth_verifier") + 15);
            if (verifier.contains("&")) {
                final int sep = verifier.indexOf("&");
                verifier = verifier.substring(0, sep);
            }

            owner2.app.getCompleteProData().setOauthVerifier(verifier);
            handled = true;
        }

        return handled;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {

        super.onPageFinished(view, url);
        if (hideProgressOnFinish) {

            final View progressView = owner2.progressView;
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            return;
        }

        // The first finished page keeps the progress view showing and arms the flag, so the view
        // is hidden when the next page finishes.
        hideProgressOnFinish = true;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
        final WebView view, final WebResourceRequest request) {

        if (handleOauthVerifier(request.getUrl()
                .toString())) {

            // Marks the pending exchange so the fragment's onResult stores the next reply as the
            // OAuth results.
            owner2.tokenRequested = true;
            com.bumptech.glide.e_2.c(owner2.webFragment,
                    new AccountUrls().getAccessTokenEndpoint(),
                    true, true, true, false, "", Verb.POST);

            return true;
        }

        return false;
    }

    /**
     * Older WebView callback that takes the URL as a string; it behaves the same as the
     * request-based overload.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {

        if (handleOauthVerifier(url)) {

            owner2.tokenRequested = true;
            com.bumptech.glide.e_2.c(owner2.webFragment,
                    new AccountUrls().getAccessTokenEndpoint(),
                    true, true, true, false, "", Verb.POST);

            return true;
        }

        return false;
    }
}
