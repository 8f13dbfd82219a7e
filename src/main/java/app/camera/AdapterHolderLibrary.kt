/*
 * Carries several unrelated behaviours in one class: the constructor stores a type tag and a
 * content object, and each method casts content to the type it needs, so a method called on an
 * instance built for another behaviour fails with a ClassCastException. The image path runs from
 * apply_2 through convertYuvToJpeg or rebuildJpegWithQuirk and closes the camera image on each
 * outcome. getFeatureListResolvedByPriority searches feature subsets recursively against the
 * camera info held in content. The other methods delegate to content, or work on a held View for
 * keyboard and focus.
 */
package app.camera

import android.content.Context
import android.content.res.Resources
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.impl.f2_2
import androidx.camera.core.internal.CameraUseCaseAdapter.CameraException
import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk
import androidx.camera.core.internal.utils.ImageUtil.CodecFailedException
import com.google.android.gms.internal.mlkit_vision_common.a6_2
import com.google.android.gms.internal.mlkit_vision_common.k6_2
import com.google.android.gms.internal.mlkit_vision_common.m7_2
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphalibrary.fragment.DelayedFragmentAction
import com.fenvetra.android.alphalibrary.fragment.FeedbackFragment
import com.fenvetra.android.alphalibrary.fragment.WolframAlphaFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.billing.PositiveCountCollector
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.Collections
import java.util.HashMap
import kotlin.coroutines.intrinsics.CoroutineSingletons

// The library behaviours that shared app.camera.AdapterHolder (CameraX capture and features, Glide,
// coroutines flow, accessibility and fragment internals), as they stood in it. Out of the build
// (out-of-build.txt): they read library internals that exist nowhere. The feedback callback and
// the step-by-step holder stay in AdapterHolder.kt.
// The type tag selects which of the combined behaviours an instance carries out.
open class AdapterHolderLibrary @JvmOverloads constructor(val type: Int, var content: Any? = null)
	: ua.e_2, kotlinx.coroutines.flow.c_2, e4.a_2, c5.b_2, k1.g, h0.a_2,
	o.a_2, com.bumptech.glide.b_2 {

	constructor() : this(22) {
		this.content = g2.f_2(this)
	}
	/**
	 * Type 20; on API level 30 and above content is an f2.w_2 whose Y is set to the view, and
	 * below that it is an AdapterHolder of kind 19 on the same view.
	 */
	constructor(view: View) : this(20, when {
		Build.VERSION.SDK_INT >= 30 -> f2.w_2(19, view).also { it.Y = view }
		else -> AdapterHolder(19, view)
	})
	constructor(value: f2_2) : this(16, h9.g(value))
	constructor(value: t5.a_2) : this(6, value) {
		n5.q_2.c(value)
	}
	/**
	 * Content is an unmodifiable copy of value.a, so later changes to value.a do not show through
	 * this holder.
	 */
	constructor(value: z7.c_2) : this(10, Collections.unmodifiableMap(HashMap(value.a)))

	override fun k(collector: kotlinx.coroutines.flow.d_2, context: u9.c_2): Any {
		// Each collector is wrapped in a PositiveCountCollector before the held flow collects into
		// it.
		return (this.content as pa.e_2).k(PositiveCountCollector(collector), context)
	}

	fun createNodeInfo(virtualViewId: Int): g2.e_2? {
		return null
	}

	fun findFocusedNode(focus: Int): g2.e_2? {
		return null
	}

	override fun build(): h4.e_2 {
		// A null content yields a fresh h4.e_2 rather than null.
		return if (this.content == null) h4.e_2() else this.content as h4.e_2
	}

	fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
		return false
	}

	override fun e(resource: s3.u_2?, options: q3.g): s3.u_2? {
		val resources = this.content as Resources
		// A null resource passes through as null; anything else is wrapped together with the held
		// Resources.
		if (resource == null)
			return null
		return z3.c_2(resources, resource)
	}

	override fun get(): Any {
		val context = (this.content as c5.c_2).c as Context

		val firstDependency = b8.a_2()
		val secondDependency = y7.a_2()

		return a1.d_2(context, firstDependency, secondDependency, 11)
	}

	/**
	 * Tries each optional feature with and without it, preferring the larger group the camera supports.
	 */
	fun getFeatureListResolvedByPriority(
		config: k8.d_2,
		features: ArrayList<z.a_2>,
		index: Int,
		selected: List<z.a_2>
	): c0.e_2 {
		// Base case: every optional feature has been either taken or skipped, so the candidate
		// group is the required set in config.a0 plus the selected ones.
		if (index >= features.size) {
			val required = config.a0 as Set<z.a_2>
			val resolved = required + selected
			y.c_2.a(
				"DefaultFeatureGroupResolver",
				"getFeatureListResolvedByPriority: features = " + resolved + ", useCases = " + config.c0
			)
			val cameraInfo = this.content as androidx.camera.core.impl.e0
			val featureGroup = a0.c_2(resolved)
			for (feature in resolved) {
				// Any single feature that reports no support for this camera and config rejects
				// the whole group before the combined check runs.
				if (!feature.b(cameraInfo, config)) {
					y.c_2.a("CameraInfoInternal", "$feature is not supported.")
					return c0.b_2.a
				}
			}
			// Both exception types from the group check count as an unsupported group rather than
			// propagating.
			try {
				com.google.android.gms.internal.mlkit_vision_common.k_2.a(cameraInfo, config, featureGroup)
			} catch (e: IllegalArgumentException) {
				y.c_2.b("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
				return c0.b_2.a
			} catch (e: CameraException) {
				y.c_2.b("CameraInfoInternal", "CameraInfoInternal.isResolvedFeatureGroupSupported failed", e)
				return c0.b_2.a
			}
			return c0.a_2(a0.c_2(resolved))
		}
		val nextIndex = index + 1
		val feature = features[index]
		// The branch that keeps the feature is tried first, so larger groups win. For features [A,
		// B] the order is {A,B}, {A}, {B}, {}, and the first result of type c0.a_2 is returned.
		// The worst case makes 2^n base checks.
		val withFeature = getFeatureListResolvedByPriority(config, features, nextIndex, selected + feature)
		if (withFeature is c0.a_2) {
			return withFeature
		}
		return getFeatureListResolvedByPriority(config, features, nextIndex, selected)
	}

	override fun apply(input: Any?): o7.a_2 = h0.j_2.d((this.content as o.a_2).apply_2(input))

	override fun apply_2(input: Any?): Any? {
		return when (this.type) {
			1 -> {
				val fragment = this.content as androidx.fragment.app.w_2
				val host = fragment.o0
				// Type 1 reads e0_2 from the fragment host's a0 when there is a host, otherwise
				// from fragment.T().
				if (host != null) host.a0.e0_2 else fragment.T().e0_2
			}
			else -> {
				input as d0.b_2
				val packet = input.a
				// The format is read inside a try, so the image is closed even when that read
				// throws.
				val format = try { packet.c } catch (e: Throwable) { (packet.a as y.r0_2).close(); throw e }
				val image = packet.a
				val result = try {
					when (format) {
						// Format 35 is encoded through convertYuvToJpeg, 256 and 4101 are rebuilt
						// from their existing bytes, and any other format throws inside the try,
						// which closes the image.
						35 -> convertYuvToJpeg(input)
						256, 4101 -> rebuildJpegWithQuirk(input, format)
						else -> throw IllegalArgumentException("Unexpected format: $format")
					}
				} catch (e: Throwable) { (packet.a as y.r0_2).close(); throw e }
				(image as y.r0_2).close()

				result
			}
		}
	}

	fun rebuildJpegWithQuirk(input: d0.b_2, format: Int): n0.b_2 {
		val packet = input.a
		val result = this.content as h9.g
		val image = packet.a as y.r0_2
		val quirk = result.X as IncorrectJpegMetadataQuirk?
		var startTag = 0
		var bytes: ByteArray
		// Without the quirk, the plane buffer is copied as it is. With it, the bytes may be
		// trimmed.
		if (quirk != null) {
			val buffer = image.g()[0].B()
			val endTag = buffer.capacity()
			bytes = ByteArray(endTag)
			buffer.rewind()
			buffer.get(bytes)

			// Walk the marker segments up to start-of-scan; if the layout breaks,
			// cut the data at the first start-of-image marker instead.
			var searchPos = 2
			var p1 = 2
			while (true) {
				if (p1 + 4 <= endTag && bytes[p1] == 0xFF.toByte()) {
					if (bytes[p1 + 1] != 0xDA.toByte()) {
						// The segment length is big-endian in the two bytes after the marker and
						// excludes the marker itself. At p1 = 2 with length bytes 0x00 0x10, p1
						// moves to 2 + 16 + 2 = 20.
						val length = ((bytes[p1 + 2].toInt() and 0xFF) shl 8) or (bytes[p1 + 3].toInt() and 0xFF)
						p1 += length + 2
						continue
					}
				} else {
					while (true) {
						val nextPos = searchPos + 1
						if (nextPos >= endTag) {
							// When no start-of-image marker exists, the bytes stay whole.
							startTag = -1
							break
						}
						if (bytes[searchPos] == 0xFF.toByte() && bytes[nextPos] == 0xD8.toByte()) {
							startTag = searchPos
							break
						}
						searchPos = nextPos
					}
					if (startTag == -1)
						break
				}
				// Reaching start-of-scan leaves startTag at 0, so the copy then keeps the data
				// from the first byte up to the buffer's limit.
				bytes = bytes.copyOfRange(startTag, buffer.limit())
				break
			}
		} else {
			val buffer = image.g()[0].B()
			bytes = ByteArray(buffer.capacity())
			buffer.rewind()
			buffer.get(bytes)
		}

		// A packet without Exif throws a NullPointerException here.
		val exif = packet.b!!
		val imageProxy = n0.b_2(
			bytes,
			exif, format, packet.d, packet.e, packet.f,
			packet.g, packet.h
		)
		return imageProxy
	}

	override fun j(b: androidx.concurrent.futures.b_2): Any {
		return when (this.type) {
			23 -> {
				val chain = this.content as h0.d_2
				// Type 23 stores the completer in the chain's X slot and other types store it in
				// the future's b0. Each first passes a6_2.f whether that slot is still null. The
				// returned string is only a label.
				a6_2.f("The result can only set once!", chain.X == null)
				chain.X = b
				"FutureChain[" + chain + "]"
			}
			else -> {
				val future = this.content as h0.n_2
				a6_2.f("The result can only set once!", future.b0 == null)
				future.b0 = b
				"ListFuture[" + this + "]"
			}
		}
	}

	fun hideKeyboard(): Unit {
		val view = this.content as View?
		if (view != null) {
			val imm = (view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
		}
	}

	fun focusFirstEditor(): Unit {
		val view = this.content as View?
		view?.let {
			// A view that is in edit mode or is a text editor takes focus itself. Otherwise the
			// currently focused view in its root is used, falling back to the root's content view.
			val it1 = if (it.isInEditMode || it.onCheckIsTextEditor()) {
				it.requestFocus()
				it
			} else
				it.rootView.findFocus()
			val view1 = if (it1 != null) it1 else it.rootView.findViewById<View>(android.R.id.content)

			// The f2.u_2 action is posted only while that view's window has focus.
			if (view1 != null && view1.hasWindowFocus()) {
				view1.post(f2.u_2(view1, 0))
			}
		}
	}

	fun refreshContent(): Unit {
		(this.content as androidx.fragment.app.y_2).Z.O()
	}

	fun startFuture(value: Any?): k1.i_2 {
		k6_2.a()
		return m7_2.a(androidx.fragment.app.d_2(this, 1, value))
	}

	companion object {
		@JvmStatic
		@Throws(ImageCaptureException::class)
		fun convertYuvToJpeg(input: d0.b_2): n0.b_2 {
			val packet = input.a
			val bmp = packet.a as y.r0_2
			val cropRect = packet.e
			val jpgArray: ByteArray
			try {
				// Only the crop region is encoded, and a codec failure becomes an
				// ImageCaptureException with code 1.
				jpgArray = androidx.camera.core.internal.utils.a_2.d(
					bmp,
					cropRect,
					input.b,
					packet.f
				)
			} catch (e: CodecFailedException) {
				throw ImageCaptureException(1, "Failed to encode the image to JPEG.", e)
			}

			val exif: f0.f_2
			try {
				val inputStream = ByteArrayInputStream(jpgArray)
				// Exif is parsed back from the encoded JPEG, and a read failure becomes code 0.
				exif = f0.f_2(q2.g(inputStream))
			} catch (e: IOException) {
				throw ImageCaptureException(
					0,
					"Failed to extract Exif from YUV-generated JPEG",
					e
				)
			}

			val size = Size(cropRect.width(), cropRect.height())
			val rect = Rect(0, 0, cropRect.width(), cropRect.height())
			val rectConstant: RectF = f0.r_2.a

			return n0.b_2(
				jpgArray,
				exif,
				ImageFormat.JPEG,
				size,
				rect,
				packet.f,
				Matrix(packet.g).apply {
					// Output size and rect are the crop's own, and the matrix is shifted by the
					// crop origin. With a crop at left 100, top 50, the sensor point (100, 50)
					// maps to (0, 0).
					postTranslate(-cropRect.left.toFloat(), -cropRect.top.toFloat())
				},
				packet.h
			)
		}
	}
}
