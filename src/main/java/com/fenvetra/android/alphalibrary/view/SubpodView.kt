/*
 * Shows one result subpod as an image, with optional tappable regions laid over it. setData or
 * showSubpod store the subpod and its strings, and getSubpodViewElements sorts the subpod's
 * elements into the image, plain-text, image-map and Mathematica-input fields. createImageView
 * adds the image child, and addImageMapButtons adds a button and an underline for each run of
 * merged regions. The view is also its own context-menu info. init must have run outside edit mode
 * before buttons are added, because it creates the lists and the inflater.
 */
package com.fenvetra.android.alphalibrary.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.Glide
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.fenvetra.alpha.WAImage
import com.fenvetra.alpha.WAImageMap
import com.fenvetra.alpha.WAMathematicaInput
import com.fenvetra.alpha.WAPlainText
import com.fenvetra.alpha.WASubpod
import com.fenvetra.alpha.impl.WAImageImpl
import com.fenvetra.alpha.impl.WAImageMapImpl
import com.fenvetra.alpha.impl.WASubpodImpl
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R
import history.HistoryState
import java.io.File
import java.util.ArrayList
import app.listeners.ViewClickDispatcher
import photo.ZoomableImageView
import app.pod.view.NoOpClickListener
import app.pod.view.PodLongClickListener
import app.listeners.PressStateTouchListener

open class SubpodView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs), ContextMenu.ContextMenuInfo {

    @JvmField var subpod: WASubpod? = null
    @JvmField var queryInput: String? = null
    @JvmField var subpodTitle: String? = null
    @JvmField var image: WAImage? = null
    @JvmField var mathematicaInput: WAMathematicaInput? = null
    @JvmField var plainText: WAPlainText? = null
    var imageMap: WAImageMap? = null
    /**
     * Id and anchor passed to createImageView; getSubpodViewElements resets it to 1, so the first
     * image is pinned to the top.
     */
    var imageCounter: Int = 0
    var imageView: View? = null
    @JvmField val app = WolframAlphaBaseApplication.sharedInstance
    var activity: WolframAlphaActivity? = null
    /**
     * Set true by getSubpodViewElements only when l() of the map is nonzero; only init sets it to
     * false.
     */
    @JvmField var hasImageMap: Boolean = false
    /**
     * Holds every generated button, including buttons not added to the layout; overlays holds the
     * matching underlines in the same order.
     */
    lateinit var buttons: ArrayList<View>
    lateinit var overlays: ArrayList<View>
    lateinit var inflater: LayoutInflater

    /**
     * The subpod must be a WASubpodImpl or the cast throws. A later element of the same type
     * replaces an earlier one, and a type that is absent leaves its field as an earlier call set
     * it.
     */
    private fun getSubpodViewElements() {
        imageCounter = 1
        for (element in  ((subpod) as WASubpodImpl).e()) {
            when (element) {
                is WAImage -> image = element
                is WAPlainText -> plainText = element
                is WAImageMap -> {
                    imageMap = element
                    if ((imageMap as WAImageMapImpl).l() != 0) {
                        hasImageMap = true
                    }
                }
                is WAMathematicaInput -> mathematicaInput = element
            }
        }
    }

    fun setData(podIn: WASubpod, queryInputIn: String, subpodTitleIn: String) {
        subpod = podIn
        subpodTitle = subpodTitleIn
        queryInput = queryInputIn
        getSubpodViewElements()
    }

    /**
     * Adds the image first. Then, in online mode with a non-empty map, it adds the regions whose
     * p() entry is true.
     */
    fun showSubpod(podIn: WASubpod, queryInputIn: String, subpodTitleIn: String) {
        setData(podIn, queryInputIn, subpodTitleIn)
        if (image != null) {
            imageView = createImageView(image, this, imageCounter)
            if (imageView is ZoomableImageView) {
                (imageView as ZoomableImageView).setZoomable(true)
            }

            if (activity == null) {
                // init normally sets activity, so this covers edit-mode views; the cast throws if
                // the context is not a WolframAlphaActivity.
                activity = context as WolframAlphaActivity
            }
            val imageViewListener = PodLongClickListener(activity!!, this, 0)
            imageView!!.setOnLongClickListener(imageViewListener)

            val subpodViewListener = PodLongClickListener(activity!!, this, 1)
            setOnLongClickListener(subpodViewListener)

            imageCounter++
        }

        if (app.isOnlineMode() && hasImageMap) {
            showSubpodWithMap(podIn, queryInputIn, subpodTitleIn, true)
        }
    }

    fun showSubpodWithMap(podIn: WASubpod, queryInputIn: String, subpodTitleIn: String, initClick: Boolean) {
        subpod = podIn
        subpodTitle = subpodTitleIn
        queryInput = queryInputIn
        getSubpodViewElements()
        addImageMapButtons(initClick)
    }

    /**
     * Walks the map regions by index z and reads parallel lists at the same index: e() for merging
     * and the query, f() for the edges as left, top, right and bottom, and j(), h() and p() for
     * the button's tag and visibility. Example: e() = a, a, b with left edges 10, 50 and 90 gives
     * one button from region 0's left edge to region 1's right edge, then z jumps to 2 for a
     * button over region 2 alone.
     */
    fun addImageMapButtons(initClick: Boolean) {
        if (imageMap == null) {
            getSubpodViewElements()
        }

        // With no map, or a null e(), no buttons are added.
        if (imageMap == null || (imageMap as WAImageMapImpl).e() == null) {
            return
        }

        var z = 0
        while (z < (imageMap as WAImageMapImpl).e().size) {
            val coords = (imageMap as WAImageMapImpl).f().get(z)
            var top = coords[1]
            val bottom = coords[3]
            val left = coords[0]
            var right = coords[2]
            // merge following regions that share the same query
            var k = z
            // A run grows while the next e() entry equals the current one, the current entry is
            // not empty, and the run's left edge lies left of the next region's. right then takes
            // the next region's right edge, while top and bottom stay those of the first region.
            while (k < (imageMap as WAImageMapImpl).e().size - 1) {
                val queryA = (imageMap as WAImageMapImpl).e()!!.get(k)
                val queryB = (imageMap as WAImageMapImpl).e().get(k + 1)
                if (queryA == queryB) {
                    // no action
                } else {
                    break
                }

                if ((imageMap as WAImageMapImpl).e()!!.get(k) != "" && left < (imageMap as WAImageMapImpl).f().get(k + 1)[0]) {
                    right = (imageMap as WAImageMapImpl).f().get(k + 1)[2]
                    k++
                } else {
                    break
                }
            }

            val overlayButton = View(context)
            overlayButton.tag = "Subpod View Image Map Buttons"
            overlayButton.background = app.getDrawable(R.drawable.imagemap_button_background_selector)
            overlayButton.setOnClickListener(NoOpClickListener())

            val button = inflater.inflate(R.layout.imagemap_button, this, false) as Button

            // Store pod state in this button.
            if ((imageMap as WAImageMapImpl).p() != null) {
                val query = (imageMap as WAImageMapImpl).e().get(z)
                val webQuery = (imageMap as WAImageMapImpl).j().get(z)
                val podState = (imageMap as WAImageMapImpl).h().get(z)
                val podStateToAppend = HistoryState()
                podStateToAppend.waQueryInput = query
                podStateToAppend.webUrl = webQuery
                podStateToAppend.title = podState
                button.tag = podStateToAppend
            }

            button.setOnClickListener(ViewClickDispatcher(17, this))
            button.setTag(R.integer.image_map_button_old_counter_key, z)
            button.setTag(R.integer.image_map_button_new_counter_key, k)

            // Handle the Overlay button and button for image map click and un-click actions.
            button.setOnTouchListener(PressStateTouchListener(overlayButton, 1))
            buttons.add(button)

            // Moves k past the run, so that z = k below starts the next unmerged region and the
            // outer loop always advances.
            k++

            var width: Int = right - left
            var height: Int = bottom - top
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, height)
            params.setMargins(left, top, 0, 0)

            // Only regions whose p() entry equals initClick are added to the layout.
            if ((imageMap as WAImageMapImpl).p() != null && (imageMap as WAImageMapImpl).p().get(z) == initClick) {
                addView(button, params)
            }

            // a line view below the button
            val lo: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(width, 2)
            lo.setMargins(left, bottom + 2, 0, 4)

            if ((imageMap as WAImageMapImpl).p() != null && initClick == (imageMap as WAImageMapImpl).p().get(z)) {
                val imageView = this.imageView
                // Zoom is turned off so the image stays in place under buttons placed at fixed
                // pixel offsets.
                if (imageView != null && imageView is ZoomableImageView) {
                    imageView.setZoomable(false)
                }

                addView(overlayButton, lo)
            }

            overlays.add(overlayButton)

            // Draws four 1 px lines in the button colour around the run, just outside its edges.
            if (app.drawRectForImageMap) {
                // draw borders
                val color: Int = activity!!.getColor(R.color.imagemap_button_background_color)

                val drawable: Drawable = WolframAlphaBaseApplication.sharedInstance.getDrawable(R.drawable.step_by_step_solution_show_intermediate_single_step_background_selector)

                var image: ImageView?
                var params2: RelativeLayout.LayoutParams

                // left vertical
                image = ImageView(context)
                image.setBackgroundColor(color)
                params2 = RelativeLayout.LayoutParams(1, height + 2)
                params2.setMargins(left - 1, top, left, 0)
                addView(image, params2)

                // right vertical
                image = ImageView(context)
                image.setBackgroundColor(color)
                params2 = RelativeLayout.LayoutParams(1, height + 2)
                params2.setMargins(right, top, 1, 0)
                addView(image, params2)

                // top horizontal
                image = ImageView(context)
                image.setBackgroundColor(color)
                params2 = RelativeLayout.LayoutParams(width + 2, 1)
                params2.setMargins(left, top - 1, 0, 0)
                addView(image, params2)

                // bottom horizontal
                image = ImageView(context)
                image.setBackgroundColor(color)
                params2 = RelativeLayout.LayoutParams(width + 2, 1)
                params2.setMargins(left, bottom, 0, 1)
                addView(image, params2)

                // region border
                image = ImageView(context)
                image.setImageDrawable(drawable)
            }

            z = k
        }
    }

    /**
     * Returning the view itself lets menu handlers cast the info back to SubpodView and read its
     * subpod, title and query.
     */
    public override fun getContextMenuInfo(): ContextMenu.ContextMenuInfo {
        return this
    }

    /**
     * In edit mode the activity cast is skipped, and so are the lists and the inflater, which
     * leaves those lateinit fields unset.
     */
    init {
        if (!isInEditMode) {
            activity = (context as WolframAlphaActivity)

            hasImageMap = false
            buttons = ArrayList()
            overlays = ArrayList()
            inflater = LayoutInflater.from(getContext())
        }
    }

    companion object {

        const val defaultId = 0

        @JvmStatic
        fun createImageView(wimage: WAImage?, parent: RelativeLayout, anchorId: Int): View {
            val app = WolframAlphaBaseApplication.sharedInstance
            val context = parent.context
            var img: View? = null

            // images
            if (wimage != null) {
                val image = wimage as WAImageImpl
                if (image.e() != null) {
                    val imageLayoutParams = RelativeLayout.LayoutParams(image.e()[0], image.e()[1])

                    if (anchorId == 1) {
                        imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    } else {
                        imageLayoutParams.addRule(RelativeLayout.BELOW, anchorId)
                    }

                    val rightMargin = app.getResources().getDimension(R.dimen.subpod_imageView_paddingEnd)
                    imageLayoutParams.rightMargin = (rightMargin * 2).toInt()

                    val imgFile: File? = image.f()
                    val isFileExist = imgFile != null

                    var imgUri: Uri? = null
                    if (isFileExist) {
                        imgUri = Uri.fromFile(imgFile)
                    }
                    // Large images use SubsamplingScaleImageView, which decodes in tiles; other
                    // images use ZoomableImageView.
                    val isLargeImage = WolframAlphaBaseApplication.isImageTooLarge(wimage)

                    // subsampling image view for large images
                    if (isLargeImage) {
                        val imageView = SubsamplingScaleImageView(context)
                        imageView.id = anchorId
                        img = imageView

                        if (imgUri != null) {
                            val source = ImageSource.uri(imgUri.toString())
                            imageView.setImage(source)
                        }
                    } else {
                        val imageView = ZoomableImageView(context)
                        imageView.id = anchorId
                        img = imageView

                        // Glide reloads the file every time, with memory and disk caching off,
                        // scaled to the e() size. Otherwise the file URI is set directly, and any
                        // exception leaves the view empty.
                        if (!app.isSplashShown && app.isProAppPackage) {
                            Glide.with(imageView.context)
                                    .load(image.f())
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(image.e()[0], image.e()[1])
                                    .fitCenter()
                                    .into(imageView)

                        } else if (isFileExist) {
                            try {
                                imageView.setImageURI(imgUri)
                            } catch (e: Exception) {
                                // ignored
                            }
                        }
                    }

                    parent.addView(img, imageLayoutParams)
                }
            }

            // With no image or no size, a new SubsamplingScaleImageView is returned that is not
            // attached to parent, so the result is never null.
            return img ?: SubsamplingScaleImageView(context)
        }
    }

}
