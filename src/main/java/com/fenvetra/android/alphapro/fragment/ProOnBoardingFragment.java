package com.fenvetra.android.alphapro.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.github.scribejava.core.model.Verb;
import com.fenvetra.alpha.WAException;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphalibrary.fragment.WebFragment;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.coroutines.CoroutineCallback;
import com.fenvetra.android.alphapro.view.PodProView;
import app.auth.AccountUrls;
import com.github.scribejava.core.model.Response;

/**
 * Web sign-in flow. It POSTs for a request token, loads the confirm-access page, and lets
 * OauthWebViewClient exchange the verifier. Every HTTP result arrives in onResult.
 */
public class ProOnBoardingFragment extends WebFragment implements CoroutineCallback {

    public boolean tokenRequested;
    public String sourceFragmentId;
    public ProOnBoardingFragment webFragment;
    public OauthWebViewClient oauthWebViewClient;

    public final WolframAlphaProApplication app;

    public ProOnBoardingFragment () {

        this.app = WolframAlphaProApplication.instance;
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();

        // Clears the web session so the next sign-in does not reuse the previous account's
        // cookies.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    public final void onResume() {

        super.onResume();
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {

        // Restored in onViewCreated and passed on when sign-in completes in onResult.
        outState.putString("nameOfInstantiatingFragment", sourceFragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onViewCreated(
        final View view, final Bundle state) {

        super.onViewCreated(view, state);
        ProBillingDialogFragment.trackEvent(app.encodedWebSetupData);
        ProBillingDialogFragment.trackEvent(app.encodedWebStateData);
        ProBillingDialogFragment.trackEvent(app.encodedWebRestoreData);

        if ((state != null) &&
            state.containsKey("nameOfInstantiatingFragment")) {

            sourceFragmentId = state.getString("nameOfInstantiatingFragment");
        }

        // OauthWebViewClient issues the access-token request through this field.
        webFragment = this;
        final WebView webView = this.webView;
        oauthWebViewClient = new OauthWebViewClient(this);

        ProBillingDialogFragment.trackEvent(app.encodedWebClientData);
        // Keeps the progress view up past the first finished page.
        oauthWebViewClient.hideProgressOnFinish = false;

        // The client must be installed before the request-token call so the later redirect is
        // intercepted.
        webView.setWebViewClient(oauthWebViewClient);
        PodProView.applyKeyedTransform(app.encodedWebClientTransform);
        showProgress();

        ProBillingDialogFragment.trackEvent(app.encodedTokenRequestData);
        com.bumptech.glide.e_2.c(this, "https://" + AccountUrls.accountHost() + "/auth/request-token",
                false, false, true, false, "", Verb.POST);

        ProBillingDialogFragment.trackEvent(app.encodedSetupData);
    }

    @Override
    public final void onResult(final Object result) {

        ProBillingDialogFragment.trackEvent(app.encodedResultData);
        // Null results are ignored, so only a real reply or a WAException reaches the dialogs.
        if ((getActivity() != null) && (result != null) && isAdded()) {

            if (result instanceof WAException) {

                WolframAlphaActivity.showMessageDialog(
                        getActivity()
                                .getSupportFragmentManager(), false, app.getLocalizedString(getActivity(), R.string.problem_with_server_message),
                        app.getLocalizedString(getActivity(), R.string.please_try_again_later), getActivity());
            } else {

                ProBillingDialogFragment.trackEvent(app.encodedResponseData);
                final Response httpResponse = (Response) result;
                final int httpResponseCode = httpResponse.getCode();
                final String contentType = WolframAlphaBaseApplication.getContentType(httpResponse);
                final String response = app.lastVersionName;

                ProBillingDialogFragment.trackEvent(app.encodedResponseCodeData);
                // Any status from 400 up stops the flow; 503 shows "HTTPResponseError-503 has
                // occurred."
                if (httpResponseCode >= 400) {

                    WolframAlphaActivity.showMessageDialog(getActivity()
                            .getSupportFragmentManager(), false, app.getLocalizedString(getActivity(), R.string.please_try_again_later),
                            "HTTPResponseError-" + httpResponseCode + " has occurred.",
                            getActivity());
                } else {

                    ProBillingDialogFragment.trackEvent(app.encodedResponseOkData);
                    // Request-token stage: a text/plain reply while neither oauth_token nor
                    // oauth_token_secret is stored. The parsed token is then appended to the
                    // confirm-access URL. Once a token is stored, later replies take the else
                    // branch.
                    if ((response != null) &&
                        contentType.startsWith("text/plain") &&
                        (app.getCompleteProData().getOauthResults()
                                .get("oauth_token") == null) && (app.getCompleteProData()
                        .getOauthResults()
                        .get("oauth_token_secret") == null)) {

                        app.getCompleteProData().setOauthResults(com.bumptech.glide.e_2.b(response));

                        String confirmUrl;
                        confirmUrl = "https://" + AccountUrls.accountHost() +
                                     "/auth/confirm-access?mobileCreateAccount=true&" +
                                     "oauth_token=";

                        confirmUrl = confirmUrl + app.getCompleteProData()
                                .getOauthResults()
                                .get("oauth_token");

                        webView.loadUrl(confirmUrl);
                    } else {

                        // Only the reply flagged by OauthWebViewClient overwrites the stored
                        // results; the flag is cleared so it is used once.
                        if (tokenRequested) {

                            tokenRequested = false;
                            app.getCompleteProData().setOauthResults(com.bumptech.glide.e_2.b(response));
                        }

                        com.bumptech.glide.e_2.a(
                                (WolframAlphaProActivity) getActivity(), sourceFragmentId);

                        ProBillingDialogFragment.trackEvent(app.encodedSignInDoneData);
                        ProBillingDialogFragment.trackEvent(app.encodedSignInCompleteData);
                    }
                }
            }
        }

        ProBillingDialogFragment.trackEvent(app.encodedFinishData);
    }
}
