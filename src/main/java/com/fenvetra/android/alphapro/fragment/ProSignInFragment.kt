package com.fenvetra.android.alphapro.fragment

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import app.auth.AccountUrls
import com.bumptech.glide.e_2
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import com.fenvetra.android.alphapro.coroutines.CoroutineCallback
import com.github.scribejava.core.model.Response
import com.github.scribejava.core.model.Verb
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * The sign-in form: e-mail and password go straight to the access token (xAuth). On success the
 * account details are fetched for [nextFragmentTag], the screen that asked for the sign-in.
 */
class ProSignInFragment : WolframBaseFragment(), CoroutineCallback {
    val application: WolframAlphaProApplication = WolframAlphaProApplication.instance
    lateinit var mWolframAlphaProActivity: WolframAlphaProActivity
    var nextFragmentTag: String? = null
    lateinit var mProSignInFragmentUsernameTextInputLayout: TextInputLayout
    lateinit var mProSignInFragmentUsernameTextInputEditText: TextInputEditText
    lateinit var mProSignInFragmentPasswordTextInputLayout: TextInputLayout
    lateinit var mProSignInFragmentPasswordTextInputEditText: TextInputEditText
    lateinit var mProSignInFragmentSignInButtonWithProgressBar: Button
    lateinit var mProSignInFragmentProgressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.frag_pro_sign_in, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mWolframAlphaProActivity = requireActivity() as WolframAlphaProActivity
        if (savedInstanceState != null) {
            nextFragmentTag = savedInstanceState.getString("nextFragmentTag")
        }
        mProSignInFragmentUsernameTextInputLayout = view.findViewById(R.id.frag_pro_sign_in_username_layout)
        mProSignInFragmentUsernameTextInputEditText = view.findViewById(R.id.frag_pro_sign_in_username)
        mProSignInFragmentPasswordTextInputLayout = view.findViewById(R.id.frag_pro_sign_in_password_layout)
        mProSignInFragmentPasswordTextInputEditText = view.findViewById(R.id.frag_pro_sign_in_password)
        mProSignInFragmentSignInButtonWithProgressBar = view.findViewById(R.id.frag_pro_sign_in_button)
        mProSignInFragmentProgressBar = view.findViewById(R.id.frag_pro_sign_in_progress)

        mProSignInFragmentUsernameTextInputEditText.onFocusChangeListener = FocusChangeHandler(0, this)
        mProSignInFragmentUsernameTextInputEditText.addTextChangedListener(InputTextWatcher(this, 1))
        mProSignInFragmentPasswordTextInputEditText.addTextChangedListener(InputTextWatcher(this, 1))
        mProSignInFragmentPasswordTextInputEditText.setOnEditorActionListener(FragmentEditorActionListener(this, 1))
        mProSignInFragmentSignInButtonWithProgressBar.setOnClickListener(SignInClickListener(this, 0))
        view.findViewById<View>(R.id.frag_pro_sign_in_forgot_password).setOnClickListener(SignInClickListener(this, 1))
        view.findViewById<View>(R.id.frag_pro_sign_in_sign_up).setOnClickListener(SignInClickListener(this, 2))
        view.findViewById<View>(R.id.frag_pro_sign_in_terms).setOnClickListener(SignInClickListener(this, 3))
        view.findViewById<View>(R.id.frag_pro_sign_in_support).setOnClickListener(SignInClickListener(this, 4))
        view.findViewById<View>(R.id.frag_pro_sign_in_privacy).setOnClickListener(SignInClickListener(this, 5))

        // "No Pro yet? Go Pro »": the part after the question mark opens the upsell
        val goProTextView = view.findViewById<TextView>(R.id.frag_pro_sign_in_go_pro)
        val goProText = SpannableString(goProTextView.text)
        goProText.setSpan(LinkClickSpan(this, 1), goProText.indexOf("?") + 2, goProText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        goProTextView.text = goProText
        goProTextView.movementMethod = LinkMovementMethod.getInstance()
        validateInput()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("nextFragmentTag", nextFragmentTag)
        super.onSaveInstanceState(outState)
    }

    /** The button is enabled once an e-mail address and a password are typed. */
    fun validateInput() {
        val username = mProSignInFragmentUsernameTextInputEditText.text.toString().trim()
        mProSignInFragmentSignInButtonWithProgressBar.isEnabled =
            username.contains("@") && mProSignInFragmentPasswordTextInputEditText.text.toString().isNotEmpty()
    }

    /** Keeps the credentials in the Pro data and asks for the access token with them. */
    fun signIn() {
        WolframAlphaProApplication.hideKeyboard(mWolframAlphaProActivity, null)
        mProSignInFragmentPasswordTextInputLayout.error = null
        val completeProData = application.getCompleteProData()
        completeProData.username = mProSignInFragmentUsernameTextInputEditText.text.toString().trim()
        completeProData.password = mProSignInFragmentPasswordTextInputEditText.text.toString()
        showProgress()
        e_2.c(this, AccountUrls().accessTokenEndpoint, false, false, false, false, "", Verb.POST)
    }

    fun showProgress() {
        mProSignInFragmentSignInButtonWithProgressBar.isEnabled = false
        mProSignInFragmentProgressBar.visibility = View.VISIBLE
    }

    fun hideProgress() {
        mProSignInFragmentProgressBar.visibility = View.GONE
        validateInput()
    }

    override fun onResult(result: Any?) {
        if (!isAdded || result == null) {
            return
        }
        if (result is WAException) {
            hideProgress()
            WolframAlphaActivity.showMessageDialog(
                mWolframAlphaProActivity.supportFragmentManager, false,
                getString(R.string.problem_with_server_message), getString(R.string.please_try_again_later),
                mWolframAlphaProActivity,
            )
            return
        }
        val response = result as Response
        val completeProData = application.getCompleteProData()
        if (response.code >= 400) {
            // A refused e-mail or password is not kept
            completeProData.username = ""
            completeProData.password = ""
            hideProgress()
            mProSignInFragmentPasswordTextInputLayout.error = getString(R.string.wrong_email_or_password)
            return
        }
        completeProData.oauthResults = e_2.b(application.lastVersionName)
        e_2.a(mWolframAlphaProActivity, nextFragmentTag ?: "ProSignInFragment")
    }
}
