/*
 * Holds the frag_pro_user_on_boarding views. ProUserOnBoardingFragment builds it only after
 * finding every one of them, so its fields are non-null there.
 */
package databinding;

import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

/** Views of frag_pro_user_on_boarding. */
public final class FragProUserOnBoardingBinding {
    public final ConstraintLayout root;
    public final Button continueButton;
    /**
     * The onboarding fragment casts this view to VideoView and gives it its video URI and a hidden
     * media controller.
     */
    public final VideoView headerVideo;
    /**
     * onViewCreated replaces this view's text with a copy that carries a clickable span.
     */
    public final TextView signInText;
    public final AppCompatTextView skipForNowButton;

    public FragProUserOnBoardingBinding(ConstraintLayout root, Button continueButton, VideoView headerVideo, TextView signInText, AppCompatTextView skipForNowButton) {
        this.root = root;
        this.continueButton = continueButton;
        this.headerVideo = headerVideo;
        this.signInText = signInText;
        this.skipForNowButton = skipForNowButton;
    }
}
