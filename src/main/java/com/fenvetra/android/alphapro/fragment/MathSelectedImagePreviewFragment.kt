package com.fenvetra.android.alphapro.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RenderEffect
import android.graphics.Shader
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import androidx.core.view.ViewCompat
import com.fenvetra.android.alphapro.databinding.FragMathSelectedImagePreviewBinding
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.view.ProgressButtonWithDots
import progress.AnimationCompleteListener
import textutil.TextRegexUtils

/**
 * Shows the picked image over a blurred, darkened copy of itself, renders the LaTeX result with
 * MathJax, and lets the user edit the derived query before it is handed back through the parent
 * fragment manager.
 */
@Suppress("PrivatePropertyName", "PropertyName")
class MathSelectedImagePreviewFragment : WolframBaseFragment(), AnimationCompleteListener {
    /**
     * Non-null only between onCreateView and onDestroyView. Every later access uses !!, so those
     * callbacks must run only while the view exists.
     */
    var binding: FragMathSelectedImagePreviewBinding? = null

    lateinit var mSelectedImageBitmap: Bitmap
    lateinit var mLatexResult: String
    lateinit var mWolframResult: String

    val application = WolframAlphaProApplication.instance

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_math_selected_image_preview, container, false)
        // On a missing child view, missingId names it for the exception below.
        var missingId = R.id.frag_math_selected_image
        // This is a single-pass block. Each failed lookup breaks out with missingId naming the
        // view that was not found; a complete pass returns from inside the block.
        bind@ do {
            val selectedImage = view.findViewById<ImageView>(R.id.frag_math_selected_image) ?: break@bind
            missingId = R.id.frag_math_selected_image_background
            val selectedImageBackground = view.findViewById<ImageView>(R.id.frag_math_selected_image_background) ?: break@bind
            // The inflated root is itself the ConstraintLayout, so the same object fills two
            // binding slots.
            val root = view as ConstraintLayout
            missingId = R.id.frag_math_selected_image_preview_divider_view
            view.findViewById<View>(R.id.frag_math_selected_image_preview_divider_view) ?: break@bind
            missingId = R.id.frag_math_selected_preview
            val preview = view.findViewById<ConstraintLayout>(R.id.frag_math_selected_preview) ?: break@bind
            missingId = R.id.frag_math_selected_preview_compute_button
            val computeButton = view.findViewById<ProgressButtonWithDots>(R.id.frag_math_selected_preview_compute_button) ?: break@bind
            missingId = R.id.frag_math_selected_preview_mathjax_view
            val mathjaxView = view.findViewById<WebView>(R.id.frag_math_selected_preview_mathjax_view) ?: break@bind
            missingId = R.id.frag_math_selected_preview_mathjax_view_fade_overlay
            val fadeOverlay = view.findViewById<View>(R.id.frag_math_selected_preview_mathjax_view_fade_overlay) ?: break@bind
            missingId = R.id.frag_math_selected_preview_text
            val previewText = view.findViewById<AppCompatTextView>(R.id.frag_math_selected_preview_text) ?: break@bind
            missingId = R.id.frag_math_selected_preview_wolfram_alpha_edittext
            val wolframAlphaEdittext = view.findViewById<AppCompatEditText>(R.id.frag_math_selected_preview_wolfram_alpha_edittext) ?: break@bind
            missingId = R.id.frag_math_selected_preview_wolfram_alpha_input_text
            val wolframAlphaInputText = view.findViewById<AppCompatTextView>(R.id.frag_math_selected_preview_wolfram_alpha_input_text) ?: break@bind

            binding = FragMathSelectedImagePreviewBinding(root, selectedImage, selectedImageBackground, root, preview, computeButton, mathjaxView,
                fadeOverlay, previewText, wolframAlphaEdittext, wolframAlphaInputText)
            // The layout's own bottom padding is captured before any insets are applied, so the
            // listener starts from the unadjusted value.
            val paddingBottom = root.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(binding!!.a as ConstraintLayout,
                InsetsPaddingListener(paddingBottom, 1))

            return binding!!.a as ConstraintLayout
        } while (false)
        // Reached only when a lookup broke out of the block. getResourceName gives the
        // "package:type/entry" form used in the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding lets the view hierarchy be collected while the fragment itself
        // stays on the back stack.
        binding = null
    }

    /**
     * Reads mSelectedImageBitmap, mWolframResult and mLatexResult, so all three lateinit
     * properties must be set before the view is created, or this throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The selected image itself.
        (binding!!.b as ImageView).setImageBitmap(mSelectedImageBitmap)

        // This one has a dark overlay and is also blurred.
        (binding!!.c as ImageView).setImageBitmap(mSelectedImageBitmap)
        // RenderEffect exists from API 31 (S). Older releases blur a new bitmap with RenderScript
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val renderEffect =
                RenderEffect.createBlurEffect(
                    20F, // Horizontal blur radius
                    20F, // Vertical blur radius

                    // Edge pixels are repeated beyond the image bounds.
                    Shader.TileMode.CLAMP
                )

            (binding!!.c as ImageView).setRenderEffect(renderEffect)
        } else {
            val input = binding!!.c as ImageView
            val bitmap = mSelectedImageBitmap

            // Instantiate a new Renderscript
            val rs = RenderScript.create(context)

            // Create an Intrinsic Blur Script using the Renderscript
            val scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))

            // Create the Allocations
            val allocationIn = Allocation.createFromBitmap(rs, bitmap)
            // The output uses the input's type, so it has the same size and element layout as the
            // source bitmap.
            val allocationOut = Allocation.createTyped(rs, allocationIn.type)

            // Set the blur radius
            scriptIntrinsicBlur.setRadius(15F)
            // ScriptIntrinsicBlur accepts radii only in (0, 25]. The 15 above stays in range,
            // while the RenderEffect path uses 20.
            scriptIntrinsicBlur.setInput(allocationIn)

            // Start the ScriptIntrinisicBlur
            scriptIntrinsicBlur.forEach(allocationOut)

            // Create an Bitmap with the same dimensions
            val outputBitmap = bitmap.config?.let { Bitmap.createBitmap(bitmap.width, bitmap.height, it) }

            // Copy the output to the blurred bitmap
            allocationOut.copyTo(outputBitmap)

            // Release the script, not used anymore
            rs.destroy()
            // The source bitmap is left unchanged; only this background view shows the blurred
            // copy, and the foreground image keeps the original.
            input.setImageBitmap(outputBitmap)
        }

        (binding!!.c as ImageView).setColorFilter(
            Color.parseColor("#B3000000"), // 70% opacity black.

            // SRC_OVER = Draw the tint over the image.
            PorterDuff.Mode.SRC_OVER
        )

        // Replace LaTeX commands with plain symbols.
        var wolframInput = mWolframResult.replace("\\int", "\u222b").replace("\\infty", "\u221e").replace("\\times", "*")

        // Rewrite the bracket notation with the regexes of MathPhotoInputChildFragment.
        wolframInput = StringBuilder(wolframInput).also {
            // The four regex passes run in this fixed order: open brace, close brace, double
            // paren, then single-char paren. Each works on the previous pass's output.
            TextRegexUtils.replaceMatches(it, MathPhotoInputChildFragment.MISMATCHED_BRACE_PAREN_REGEX, "(%s)")
        }.toString()
        wolframInput = StringBuilder(wolframInput).also {
            TextRegexUtils.replaceMatches(it, MathPhotoInputChildFragment.MISMATCHED_PAREN_BRACE_REGEX, "(%s)")
        }.toString()
        wolframInput = StringBuilder(wolframInput).also {
            TextRegexUtils.replaceMatches(it, MathPhotoInputChildFragment.DOUBLE_PARENTHESES_REGEX, null)
        }.toString()
        wolframInput = StringBuilder(wolframInput).also {
            TextRegexUtils.replaceMatches(it, MathPhotoInputChildFragment.SINGLE_CHAR_PARENTHESES_REGEX, null)
        }.toString()
        // Repeatedly replace double parentheses with single parentheses until no more replacements can be made.
        var beforeParenReplacement = wolframInput
        // A replacement can expose a new match, so passes repeat until one changes nothing. The
        // transform keeps the match minus its first two characters and its last two, inside one
        // pair of parentheses: a match "((ab))" becomes "(ab)".
        while (true) {
            val afterParenReplacement = wolframInput.replace(MathPhotoInputChildFragment.DOUBLE_PARENTHESES_REGEX, FlattenParenthesesTransform)
            // Compares against the previous pass's result. An input with no match exits on the
            // first pass unchanged.
            if (afterParenReplacement == beforeParenReplacement)
                break
            beforeParenReplacement = afterParenReplacement
            wolframInput = afterParenReplacement
        }

        // Drop closing parentheses that have no opening partner.
        if (wolframInput.endsWith(")")) {
            // first counts every '(' and second every ')' in the whole string. For "f(x))" this
            // gives (1, 2), so the unmatched ')' is dropped, leaving "f(x)".
            val parenVals = wolframInput.fold(Pair(0, 0), { res, char ->
                if (char == '(') res.copy(first = res.first + 1) else if (char == ')') res.copy(second = res.second + 1) else res
            })
            if (parenVals.second > parenVals.first) {
                var depth = 0
                wolframInput = wolframInput.filter { char ->
                    if (char == '(') {
                        depth++
                    } else if (char == ')') {
                        if (depth == 0) return@filter false
                        depth--
                    }
                    true
                }
            }
        }

        // Prepare the WebView.
        for (setup in listOf { (binding!!.g as WebView).settings }) {
            val settings = setup()
            // The page loaded below depends on the MathJax script, which only runs with JavaScript
            // enabled.
            settings.javaScriptEnabled = true
            // Ensure proper text scaling.
            settings.useWideViewPort = false
            settings.loadWithOverviewMode = false
            // Enable zoom controls
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            // Pinch zoom stays available while the on-screen zoom buttons are hidden.
            settings.displayZoomControls = false
            // Don't use the cache, always load from the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
        }

        // Client that provides access to information from the WebView.
        (binding!!.g as WebView).apply {
            // Enable horizontal scrollbar
            isHorizontalScrollBarEnabled = true
            // The overlay style draws scrollbars inside the content area without reserving padding
            // for them.
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

            setLayerType(View.LAYER_TYPE_SOFTWARE, null)

            webViewClient = LayoutWebViewClient(this@MathSelectedImagePreviewFragment)
        }

        // Show the cleaned-up input in the editable query field.
        Handler(Looper.getMainLooper()).postDelayed({
            (binding?.j as? AppCompatEditText)?.setText(wolframInput)
        }, 100)

        // Render the LaTeX result with MathJax.
        val mathJaxHTML = """
    <!DOCTYPE html>
    <html>
    <head>
        <meta charset="utf-8">
        <meta name="viewport" content="width=device-width, initial-scale=1, maximum-scale=1">
        
        <script>
            MathJax = {
                options: {
                    enableMenu: false
                },
                chtml: {
                    scale: 1.25
                }
            };
        </script>
        <script async src="https://cdn.jsdelivr.net/npm/mathjax@3/es5/tex-mml-chtml.js"></script>
        
        <style>
            body {
                /* Set a margin of 0 to remove any default spacing */
                margin: 0;
                padding: 0;
                /* Ensure content doesn't wrap to the next line */
                white-space: nowrap;
            }
            #math_expression {
                /* Make the content a block-level element to fill the available space */
                display: block;
                min-width: calc(100% + 1px);
                /* Enable horizontal scrolling on this element if the content overflows */
                overflow-x: hidden;
                /* Hide vertical scrolling, as the height will be managed by the WebView's layout params */
                overflow-y: hidden;
                /* Add some padding for visual spacing */
                padding: 0 10px 10px 10px; /* top=0, right=10, bottom=10, left=10 */
            }
            #math_expression > span {
                margin-top: 0 !important;
                padding-top: 0 !important;
                line-height: normal !important;
            }
        </style>
    </head>
    <body>
        <div id="math_expression">${TextUtils.htmlEncode(mLatexResult)}</div>
    </body>
    </html>
""".trimIndent()

        // Don't forget to force UTF-8!
        val encodedHTMLString = Base64.encodeToString(mathJaxHTML.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
        (binding!!.g as WebView).loadUrl("data:text/html;charset=utf-8;base64,${encodedHTMLString}")

        (binding!!.f as ProgressButtonWithDots).setOnAnimationCompleteListener(this)
    }

    /**
     * Runs when the compute button's animation finishes. The query sent is the field's current
     * text, so user edits override the cleaned-up input set in onViewCreated.
     */
    override fun onAnimationComplete() {
        WolframAlphaBaseApplication.hideKeyboard(activity, binding!!.j as AppCompatEditText)
        val wolframInputString = (binding!!.j as AppCompatEditText).text.toString()
        val result = Bundle()
        // The receiving listener looks up these exact key strings; renaming any of them here stops
        // the values from arriving.
        result.putString("MathSelectedImagePreviewFragment Query Input String", wolframInputString)
        result.putInt("Camera Child MathOCR Fragment Tab Position", 0)
        parentFragmentManager.setFragmentResult("MathSelectedImagePreviewFragment Query Input String Request Key", result)
        // The main query fragment ("WolframAlphaProFragment") is the root, on no back-stack entry:
        // every entry above it goes, this fragment included.
        parentFragmentManager.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}
