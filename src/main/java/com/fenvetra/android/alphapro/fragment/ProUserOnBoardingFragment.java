/*
 * Shows an onboarding screen made of a header video, a continue button, a sign-in text with a
 * clickable link span and a skip button. onCreateView looks up each required view by hand and
 * throws with the name of the first one missing. Otherwise it wraps them in a binding, which
 * onViewCreated reads and onDestroyView clears. Between setup steps, trackEvent is called with
 * encoded fields of the app. The two buttons share ObvaNixClickListener with action codes 0 and 1,
 * and the link span is a LinkClickSpan with code 1.
 */
package com.fenvetra.android.alphapro.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment;
import com.fenvetra.android.alphapro.R;
import com.fenvetra.android.alphapro.WolframAlphaProApplication;
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity;
import com.fenvetra.android.alphapro.view.PodProView;
import app.insets.InsetsDispatcher;
import databinding.FragProUserOnBoardingBinding;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class ProUserOnBoardingFragment extends WolframBaseFragment {

    public FragProUserOnBoardingBinding binding;

    public final WolframAlphaProApplication app;
    public WolframAlphaProActivity activity;

    public ProUserOnBoardingFragment () {

        this.app = WolframAlphaProApplication.instance;
    }

    // Decodes the data with a key derived from a drawable; the result is discarded.
    public static void trackEvent(String data) {

        // The key is the hex MD5 of the drawable's PNG bytes, so changing that image changes the
        // key.
        final String keyHash = WolframAlphaBaseApplication.md5Hex(
                WolframAlphaProApplication.instance.getDrawablePngBytes(R.drawable.btn_small_pressed));
        // parseByteList turns the string into bytes, and xorBytes combines them with the bytes of
        // the hex key, which are plain ASCII.
        final byte[] xorData = WolframAlphaBaseApplication.xorBytes(
                WolframAlphaBaseApplication.parseByteList(data),
                keyHash.getBytes());
        new String(xorData, StandardCharsets.UTF_8);
    }

    @Override
    public final View onCreateView(
        LayoutInflater inflater, ViewGroup parent, Bundle state) {

        final View view = inflater.inflate(R.layout.frag_pro_user_on_boarding, parent, false);
        // missingId moves forward as each view is found, so when the chain stops it holds the
        // first view that is absent.
        int missingId = R.id.frag_pro_user_on_boarding_go_pro_now_wolfram_id_button;
        final Button continueButton = (Button) view.findViewById(R.id.frag_pro_user_on_boarding_go_pro_now_wolfram_id_button);
        if (continueButton != null) {
            missingId = R.id.frag_pro_user_on_boarding_header_text;
            if (view.findViewById(R.id.frag_pro_user_on_boarding_header_text) != null) {
                missingId = R.id.frag_pro_user_on_boarding_header_video;
                final VideoView preview = (VideoView) view.findViewById(R.id.frag_pro_user_on_boarding_header_video);
                if (preview != null) {
                    missingId = R.id.frag_pro_user_on_boarding_sign_in_now_button;
                    final TextView prefilledSignInTextView = (TextView) view.findViewById(R.id.frag_pro_user_on_boarding_sign_in_now_button);
                    if (prefilledSignInTextView != null) {
                        missingId = R.id.frag_pro_user_on_boarding_skip_for_now_button;
                        final AppCompatTextView skipForNowButton = (AppCompatTextView) view.findViewById(R.id.frag_pro_user_on_boarding_skip_for_now_button);
                        if (skipForNowButton != null) {
                            // Assumes the layout root is a ConstraintLayout; onViewCreated casts
                            // binding.root the same way.
                            final ConstraintLayout root = (ConstraintLayout) view;
                            binding = new FragProUserOnBoardingBinding(root, continueButton, preview,
                                    prefilledSignInTextView, skipForNowButton);
                            return root;
                        }
                    }
                }
            }
        }

        // Report the first required view that could not be found
        final String resourceName = view.getResources().getResourceName(missingId);
        // Any absent view ends creation with this exception; no fallback layout is used.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDestroyView() {

        super.onDestroyView();
        // Cleared so the fragment does not keep the destroyed views; binding is only valid between
        // onCreateView and this point.
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle state) {

        // Reads binding.root, so onCreateView must have set binding.
        ViewCompat.setOnApplyWindowInsetsListener((ConstraintLayout) binding.root, new InsetsDispatcher(11));
        activity = (WolframAlphaProActivity) getActivity();

        trackEvent(app.encodedSetupData);

        final VideoView preview = (VideoView) binding.headerVideo;
        trackEvent(app.encodedVideoData);
        // The path is the package name followed by a fixed number; requireNonNull throws if the
        // fragment has no activity.
        final Uri videoUri = Uri.parse("android.resource://"
                + Objects.requireNonNull(activity).getPackageName() + "/2131886082");
        if (videoUri != null) {
            preview.setVideoURI(videoUri);


            final MediaController mediaController = new MediaController(activity);
            mediaController.setMediaPlayer(preview);
            // The controller is attached but hidden, so no playback controls appear.
            // VideoStartListener receives the view to act on once the video is prepared.
            mediaController.setVisibility(View.GONE);
            preview.setMediaController(mediaController);
            preview.requestFocus();
            preview.setZOrderOnTop(true);
            preview.setOnPreparedListener(new VideoStartListener(preview));
        }

        trackEvent(app.encodedVideoDoneData);
        final Button continueButton = (Button) binding.continueButton;
        final TextView prefilledSignInTextView = (TextView) binding.signInText;
        final AppCompatTextView skipForNowButton = (AppCompatTextView) binding.skipForNowButton;

        trackEvent(app.encodedButtonsData);
        final String url = prefilledSignInTextView.getText().toString();
        // The link runs from just after the question mark (or the full-width comma) up to and including the »
        final int start = url.contains("?") ?
                url.indexOf("?") : (url.indexOf("，") - 1);
        final int end = url.indexOf("»") + 1;

        final SpannableString spannableString = new SpannableString(url);

        final LinkClickSpan span = new LinkClickSpan(this, 1);

        // A bad range, such as » before the start, throws here and is swallowed, and the text is
        // then shown without a link.
        try {
            spannableString.setSpan(span, start + 2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch (final Exception ignored) {
        }

        trackEvent(app.encodedLinkData);
        // LinkMovementMethod is what routes taps on the text to the span's click handler.
        prefilledSignInTextView.setMovementMethod(LinkMovementMethod.getInstance());
        prefilledSignInTextView.setText(spannableString);

        PodProView.applyKeyedTransform(
                WolframAlphaProApplication.instance.encodedSignInTransform);

        // Action 0 is for continue and action 1, set below, is for skip.
        continueButton.setOnClickListener(new ObvaNixClickListener(this, 0));
        trackEvent(app.encodedFinishData);
        skipForNowButton.setOnClickListener(new ObvaNixClickListener(this, 1));

        PodProView.applyKeyedTransform(
                WolframAlphaProApplication.instance.encodedSkipTransform);
    }
}
