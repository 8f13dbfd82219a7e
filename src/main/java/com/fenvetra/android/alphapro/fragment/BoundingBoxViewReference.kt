/*
 * Wraps a bound function reference so that calling it with a RectF casts the bound receiver to
 * MathPhotoInputChildFragment and zooms that fragment to the rectangle.
 */
package com.fenvetra.android.alphapro.fragment

import android.graphics.RectF
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.text.Regex

internal class BoundingBoxViewReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String?,
    signature: kotlin.String?,
    flags: Int,
) : FunctionReferenceImpl(
    arity,
    receiver,
    owner,
    name,
    signature,
    flags,
), Function1<RectF, Unit> {
    override fun invoke(rect: RectF) {
        // A receiver of any other type fails here with ClassCastException before any zoom happens.
        val fragment = boundReceiver as MathPhotoInputChildFragment
        val openBraceRegex: Regex = MathPhotoInputChildFragment.Companion.openBraceRegex
        fragment.zoomToSelection(rect)
    }
}
