package com.fenvetra.android.alphapro.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputEditText
import com.fenvetra.alpha.WAException
import com.fenvetra.android.alphalibrary.DrawableTintUtils
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.coroutines.ResultCallback
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.activity.WolframAlphaProActivity
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Arrays
import java.util.Base64
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class DeleteWolframAccountFragment : WolframBaseFragment(), ResultCallback {
    var binding: DeleteWolframAccountBinding? = null
    val application = WolframAlphaProApplication.instance
    var deletionRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.frag_delete_wolfram_account, container, false)
        var missingId = R.id.frag_delete_wolfram_account_constraintlayout
        if ((root.findViewById<ConstraintLayout>(R.id.frag_delete_wolfram_account_constraintlayout)) != null) {
            missingId = R.id.frag_delete_wolfram_account_edittext
            val emailEdit = root.findViewById<TextInputEditText>(R.id.frag_delete_wolfram_account_edittext)
            if (emailEdit != null) {
                missingId = R.id.frag_delete_wolfram_account_request_deletion_button
                val requestDeletionButton = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_request_deletion_button)
                if (requestDeletionButton != null) {
                    missingId = R.id.frag_delete_wolfram_account_request_deletion_button_progressbar
                    val progressBar = root.findViewById<ProgressBar>(R.id.frag_delete_wolfram_account_request_deletion_button_progressbar)
                    if (progressBar != null) {
                        missingId = R.id.frag_delete_wolfram_account_textview_0
                        val textView0 = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_textview_0)
                        if (textView0 != null) {
                            missingId = R.id.frag_delete_wolfram_account_textview_1
                            val textView1 = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_textview_1)
                            if (textView1 != null) {
                                missingId = R.id.frag_delete_wolfram_account_textview_2
                                val textView2 = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_textview_2)
                                if (textView2 != null) {
                                    missingId = R.id.frag_delete_wolfram_account_textview_3
                                    val textView3 = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_textview_3)
                                    if (textView3 != null) {
                                        missingId = R.id.frag_delete_wolfram_account_textview_4
                                        val textView4 = root.findViewById<AppCompatTextView>(R.id.frag_delete_wolfram_account_textview_4)
                                        if (textView4 != null) {
                                            val scrollView = root as ScrollView
                                            binding = DeleteWolframAccountBinding(scrollView, textView0, emailEdit, requestDeletionButton, progressBar, textView1, textView2, textView3, textView4)
                                            return scrollView
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (binding!!.X as AppCompatTextView).visibility = if (application.isDebugBuild()) VISIBLE else GONE

        // Create the request URL
        val url = WolframAlphaActivity.decodeString(application.accountDeletionUrl)
        val accountIdKey = WolframAlphaActivity.decodeString(application.accountDeletionRequestTypeParameter)
        val accountId = WolframAlphaActivity.decodeString(application.accountDeletionRequestTypeValue)
        val emailKey = WolframAlphaActivity.decodeString(application.accountDeletionWolframIdParameter)
        val nameKey = WolframAlphaActivity.decodeString(application.accountDeletionUserAgentParameter)
        val name = WolframAlphaActivity.decodeString(application.encodedAppName)
        val timestampKey = WolframAlphaActivity.decodeString(application.accountDeletionDateParameter)
        val hashKey = WolframAlphaActivity.decodeString(application.accountDeletionSignatureParameter)
        val linksTextString = (binding!!.c0 as AppCompatTextView).text.toString()
        val arrowsStr = getString(R.string.products_and_services_with_arrows)
        val startIndex = linksTextString.indexOf(arrowsStr, 0, false)
        val linksTextSpannable: Spannable = SpannableString(linksTextString)
        val linkClickSpan = LinkClickSpan(this, 0)
        try {linksTextSpannable.setSpan(linkClickSpan,startIndex,linksTextString.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)}
        catch(e: Exception) {}
        (binding!!.c0 as AppCompatTextView).movementMethod = LinkMovementMethod.getInstance()
        (binding!!.c0 as AppCompatTextView).text = linksTextSpannable
        val boldStyleSpan = StyleSpan(Typeface.BOLD)
        val accountTextCharSequence = (binding!!.b0 as AppCompatTextView).text
        val accountTextSpannable: Spannable = SpannableString(accountTextCharSequence)
        try {
            val startBold = accountTextSpannable.indexOf(getString(R.string.wolfram_account), 0, false)
            val endBold = accountTextSpannable.indexOf(getString(R.string.wolfram_account), 0, false) + requireContext().getString(R.string.wolfram_account).length
            accountTextSpannable.setSpan(boldStyleSpan, startBold, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        catch(e: Exception) {}
        (binding!!.b0 as AppCompatTextView).text = accountTextSpannable
        val confirmTextString = (getString(R.string.confirm_that_you_want_to_delete_the_wolfram_account) + "\n" + application.getCompleteProData().proAccountUserDetails.fullUserEmail)
        val confirmTextSpannable: Spannable = SpannableString(confirmTextString)
        val startBold = confirmTextSpannable.indexOf(application.getCompleteProData().proAccountUserDetails.fullUserEmail, 0, false)
        val endBold = confirmTextSpannable.indexOf(application.getCompleteProData().proAccountUserDetails.fullUserEmail, 0, false) + application.getCompleteProData().proAccountUserDetails.fullUserEmail.length
        confirmTextSpannable.setSpan(boldStyleSpan, startBold, endBold, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        (binding!!.d0 as AppCompatTextView).text = confirmTextSpannable
        val inputTextWatcher = InputTextWatcher(this, 0)
        (binding!!.Y as TextInputEditText).addTextChangedListener(inputTextWatcher)
        val secret = WolframAlphaActivity.decodeString(application.accountDeletionAesKey)
        val fragmentEditorActionListener = FragmentEditorActionListener(this, 0)
        (binding!!.Y as TextInputEditText).setOnEditorActionListener(fragmentEditorActionListener)
        val localDateTime = LocalDateTime.now()
        val dateTimeFormatter = DateTimeFormatter.ofPattern("EEE d MMM yyyy HH:mm:ss", Locale("en", "US"))
        val formattedDateTime = localDateTime.format(dateTimeFormatter)
        val messageString = ("""
                <|
                "$accountIdKey" -> "${accountId}",
                "${emailKey}" -> "${application.getCompleteProData().proAccountUserDetails.fullUserEmail}",
                "$nameKey" -> "$name ${application.getVersionName()}",
                "$timestampKey" -> DateObject[{${localDateTime.year}, ${localDateTime.monthValue}, ${localDateTime.dayOfMonth}, ${localDateTime.hour}, ${localDateTime.minute}, ${localDateTime.second}}]
            """.trimIndent()
                + ",\n"
                + "\"${hashKey}\" -> \""
                + run {
                    try {
                        val secretKeyBytes = Base64.getDecoder().decode(secret)
                        val rawText = (accountId + "\n" + application.getCompleteProData().proAccountUserDetails.fullUserEmail + "\n" + name + " " + application.getVersionName() + "\n" + formattedDateTime)
                        val messageDigest = MessageDigest.getInstance("SHA-256")
                        val hashedBytes = messageDigest.digest(rawText.toByteArray(StandardCharsets.UTF_8))
                        val encryptedBytes = encryptAes(hashedBytes, secretKeyBytes)
                        Base64.getEncoder().encodeToString(encryptedBytes)
                    }
                    catch(e: Exception) {""}
                }
                + "\"\n|>")
        val urlString = StringBuilder(url)
        try {
            urlString.append("Message=")
            urlString.append(URLEncoder.encode(messageString, "UTF-8"))
        }
        catch(e: Exception) {}

        DrawableTintUtils.setTint((binding!!.a0 as ProgressBar).indeterminateDrawable, requireContext().getColor(R.color.frag_delete_wolfram_account_request_deletion_button_progressbar_color))
        (binding!!.Z as AppCompatTextView).setOnClickListener(ClickActionListener(this, urlString.toString(), 1))
    }

    override fun onResult(resultArg: Any?) {
        if (binding == null)
            return

        (binding!!.a0 as ProgressBar).visibility = GONE

        if (resultArg is WAException) {
            WolframAlphaActivity.showMessageDialog(
                parentFragmentManager,
                false,
                requireActivity().getString(R.string.problem_with_server_message),
                requireActivity().getString(R.string.please_try_again_later),
                requireContext()
            )
            (binding!!.Z as AppCompatTextView).isEnabled = true
            return
        }

        deletionRequested = true
        // The host activity must be a WolframAlphaProActivity
        requireActivity() as WolframAlphaProActivity
        parentFragmentManager.beginTransaction()
            .add(AccountDeletionDialogFragment(), "AccountDeletionDialogFragment")
            .setReorderingAllowed(true)
            .commitAllowingStateLoss()
    }

    companion object {
        @JvmStatic
        fun encryptAes(input: ByteArray, key: ByteArray): ByteArray {
            // Validate key length (AES supports 16, 24, or 32 bytes)
            require(key.size == 16 || key.size == 24 || key.size == 32) { "Invalid AES key length: " + key.size + ". Must be 16, 24, or 32 bytes." }
            val truncatedKey = Arrays.copyOf(key, 16)
            // Create SecretKeySpec
            val secretKey = SecretKeySpec(truncatedKey, "AES")
            // Initialize Cipher with AES/ECB/PKCS5Padding
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            // Encrypt
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            return cipher.doFinal(input)
        }
    }
}
