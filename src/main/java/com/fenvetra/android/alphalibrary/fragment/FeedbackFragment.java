/*
 * Collects user feedback about the current query and sends it as a form POST through OkHttp.
 * `onCreate` restores saved strings and registers the listener that cancels `feedbackClient` when
 * the progress dialog is cancelled. `onViewCreated` binds the inputs and prefills email and name
 * for pro accounts. It then lets non-empty restored strings override those values. `sendFeedback`
 * reads the edit texts, shows the dialog and stores the new call in `feedbackClient`, the field
 * the cancel listener later reads.
 */
package com.fenvetra.android.alphalibrary.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.camera.AdapterHolder;
import app.listeners.ViewClickDispatcher;

import com.fenvetra.alpha.impl.WAQueryParametersImpl;
import com.fenvetra.alpha.impl.WAQueryResultImpl;
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication;
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity;
import com.fenvetra.android.alphapro.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Feedback form. Its six text fields survive recreation through the keys written in
 * onSaveInstanceState and read in onCreate. Send posts the form to the API server.
 */
public class FeedbackFragment extends WolframBaseFragment {
    public final Handler handler;
    public final WolframAlphaBaseApplication app;

    public View rootView;
    public EditText feedbackText;
    public EditText emailInput;
    public EditText nameInput;
    public EditText occupationInput;
    public EditText organizationInput;
    public EditText countryInput;
    public WolframAlphaActivity activity;
    /**
     * The most recent send's call. It stays null until the first send and is replaced by every
     * later send, so a cancel reaches only the latest request.
     */
    public Call feedbackClient;

    public String feedback;
    public String email;
    public String name;
    public String occupation;
    public String organization;
    public String country;

    /**
     * The progress dialog opened by the latest `sendFeedback`; a new instance is created on each
     * send.
     */
    public FeedbackProgressDialogFragment pdf;

    /**
     * The fields start as empty strings, so onViewCreated leaves the inputs alone until something
     * is restored.
     */
    public FeedbackFragment() {
        handler = new Handler(Looper.getMainLooper());
        app = WolframAlphaBaseApplication.sharedInstance;
        feedback = "";
        email = "";
        name = "";
        occupation = "";
        organization = "";
        country = "";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listens on the same request key that FeedbackProgressDialogFragment uses when cancelled:
        // cancelling the dialog cancels the sending.
        getParentFragmentManager().setFragmentResultListener("FeedbackProgress Dialog Fragment Request Key", this, (requestKey, result) -> {
            if (feedbackClient != null) {
                feedbackClient.cancel();
            }
        });
        if (savedInstanceState != null) {
            String feedbackKey = "feedback";
            // The other five values are restored only when "feedback" is present. onSaveInstanceState always writes
            // all six together.
            if (savedInstanceState.containsKey(feedbackKey)) {
                // `Bundle.getString` returns null for an absent key. Any of these may be null,
                // which is why each use in `onViewCreated` checks for null before `isEmpty`.
                feedback = savedInstanceState.getString(feedbackKey);
                email = savedInstanceState.getString("email");
                name = savedInstanceState.getString("name");
                occupation = savedInstanceState.getString("occupation");
                organization = savedInstanceState.getString("organization");
                country = savedInstanceState.getString("country");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frag_feedback, container, false);

        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        activity = (WolframAlphaActivity) getActivity();

        // Clearing `FLAG_ALT_FOCUSABLE_IM` returns the window to normal input-method interaction
        // when the custom keyboard setting is on.
        if (app.shouldUseCustomKeyboard()) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }

        WolframAlphaActivity.setActivityTitle(app.getLocalizedString(getActivity(), R.string.feedback), activity);

        TextView label = rootView.findViewById(R.id.frag_feedback_input), clear = rootView.findViewById(R.id.frag_feedback_clear_comments_button);
        feedbackText = rootView.findViewById(R.id.frag_feedback_user_feedback_text);
        TextView aboutYouLabel = rootView.findViewById(R.id.frag_about_you_label);
        emailInput = rootView.findViewById(R.id.frag_feedback_user_email);
        nameInput = rootView.findViewById(R.id.frag_feedback_user_name);
        // This pro-account prefill runs first. Non-empty restored email and name strings further
        // down overwrite it.
        if (app.hasProPurchase()) {
            emailInput.setText(app.getCompleteProData().getProAccountUserDetails().getFullUserEmail());
            nameInput.setText(app.getCompleteProData().getProAccountUserDetails().getFullUsername());
        }
        occupationInput = rootView.findViewById(R.id.frag_feedback_user_occupation);
        organizationInput = rootView.findViewById(R.id.frag_feedback_user_organization);
        countryInput = rootView.findViewById(R.id.frag_feedback_user_country);
        StyleSpan boldItalics = new StyleSpan(Typeface.BOLD_ITALIC), italics = new StyleSpan(Typeface.ITALIC);
        // Appends the current query's input to the label's own text. With a label of "Input: " (7
        // characters) and input "2+2", characters 0 to 6 become italic and 7 to 9 bold italic.
        SpannableString text = new SpannableString(label.getText().toString() + ((WAQueryParametersImpl) ((WAQueryResultImpl) app.getCurrentResult()).D()).getInput());
        // Any exception from `setSpan` is swallowed, leaving the label as plain concatenated text.
        try {
            text.setSpan(italics, 0, label.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(boldItalics, label.getText().length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception ignored) {}
        label.setText(text);
        // Empty or null saved text leaves the field as the layout or the prefill set it.
        if ((feedback != null) && !(feedback.isEmpty())) {
            feedbackText.setText(feedback);
        }
        synchronized (app) {}
        clear.setOnClickListener(new ViewClickDispatcher(6, this));
        SpannableString aboutYouText = new SpannableString(aboutYouLabel.getText());
        // For English only, italics run from index 9 up to but not including the last character. A
        // 20-character label gets italics on characters 9 to 18. The label must be at least 10
        // characters long for these bounds to be valid.
        if (WolframAlphaBaseApplication.getLanguageCode(getActivity(), app.languageIndex).equals("en")) {
            aboutYouText.setSpan(italics, 9, aboutYouText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        app.loadSetting(app.serviceIntentKey);
        aboutYouLabel.setText(aboutYouText);
        if ((email != null) && !(email.isEmpty())) {
            emailInput.setText(email);
        }
        if ((name != null) && !(name.isEmpty())) {
            nameInput.setText(name);
        }
        app.loadSetting(app.profilePreferenceKey);
        if ((occupation != null) && !(occupation.isEmpty())) {
            occupationInput.setText(occupation);
        }
        if ((organization != null) && !(organization.isEmpty())) {
            organizationInput.setText(organization);
        }
        if ((country != null) && !(country.isEmpty())) {
            countryInput.setText(country);
        }
        // The send button always uses the current edit-text contents, not the restored strings.
        rootView.findViewById(R.id.frag_feedback_send_button).setOnClickListener(v -> sendFeedback());
    }

    /**
     * Posts the form, with the query it is about, to the API server. The progress dialog shows
     * until the answer comes back through AdapterHolder (task 14 of androidx.activity.o_2: a toast,
     * or the error when the answer is empty).
     */
    public final void sendFeedback() {
        // A null `appId` is sent as an empty string. The "i" field is the input of the current
        // result, the same text shown in the label.
        FormBody body = new FormBody.Builder()
                .add("appid", app.appId == null ? "" : app.appId)
                .add("i", ((WAQueryParametersImpl) ((WAQueryResultImpl) app.getCurrentResult()).D()).getInput())
                .add("feedback", feedbackText.getText().toString())
                .add("email", emailInput.getText().toString())
                .add("name", nameInput.getText().toString())
                .add("occupation", occupationInput.getText().toString())
                .add("organization", organizationInput.getText().toString())
                .add("country", countryInput.getText().toString())
                .build();
        Request request = new Request.Builder()
                .url("https://" + app.apiHost + getString(R.string.feedback_path))
                .post(body)
                .build();
        // The dialog is shown before the call is enqueued, so a cancel can only come after
        // `feedbackClient` has been assigned on the line below.
        pdf = new FeedbackProgressDialogFragment();
        pdf.show(getParentFragmentManager(), "FeedbackProgressDialogFragment");
        // A fresh `OkHttpClient` is built for every send.
        feedbackClient = new OkHttpClient().newCall(request);
        // `enqueue` returns at once; the response or failure arrives on an OkHttp worker thread,
        // not the UI thread.
        feedbackClient.enqueue(new AdapterHolder(3, this));
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Reads the edit texts, so onViewCreated must have run before state is saved. All six keys are always
        // written.
        outState.putString("feedback", feedbackText.getText().toString());
        outState.putString("email", emailInput.getText().toString());
        outState.putString("name", nameInput.getText().toString());
        outState.putString("occupation", occupationInput.getText().toString());
        outState.putString("organization", organizationInput.getText().toString());
        outState.putString("country", countryInput.getText().toString());
    }
}
