/*
 * Gathers one small implementation for each of several interfaces: clock readings, pass-through
 * and constant answers, a list factory, and media sources opened on an asset's byte range. No
 * member keeps or reads state, and none calls another, so one instance can serve every interface
 * it implements.
 */
package app.examples

import android.content.res.AssetFileDescriptor
import android.graphics.Path
import android.media.MediaExtractor
import android.media.MediaMetadataRetriever
import android.os.SystemClock

import androidx.camera.core.impl.c1_2
import androidx.camera.core.impl.d1_2
import androidx.fragment.app.q0_2
import androidx.lifecycle.o0_2
import androidx.lifecycle.r0_2

import app.items.ExamplesCategoryItem
import app.items.ExamplesSubcategoryItem

import com.bumptech.glide.manager.l_2
import com.fenvetra.android.alpha.fragment.ExamplesFragment
import com.fenvetra.android.alphalibrary.WolframAlphaBaseApplication
import com.fenvetra.android.alphalibrary.coroutines.FetchExamplesCoroutine
import com.fenvetra.android.alphalibrary.coroutines.FetchUrlCoroutine
import com.fenvetra.android.alphalibrary.fragment.ExamplesListFragment
import com.fenvetra.android.alphapro.R

import f.k_2

import java.io.IOException
import java.util.concurrent.TimeUnit

import k.w_2

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import y0.s_2

import z3.y_2

class ExamplesUtils : c1_2, r0_2, l_2, o.a_2, j5.a_2, w_2, m4.a_2, s_2, y_2 {
    override fun a(value: k.l_2, flag: Boolean) {}

    override fun apply_2(input: Any?): Any? {
        return input
    }

    /**
     * Milliseconds since boot, counting deep sleep. Unlike wall-clock time, it does not jump when
     * the user changes the clock.
     */
    override fun b(): Long {
        return SystemClock.elapsedRealtime()
    }

    override fun create(): Any {
        // A new list on every call, so two callers never share one.
        return ArrayList<Any?>()
    }

    /**
     * System.nanoTime has an arbitrary origin, so only the difference between two readings means
     * anything. toMicros truncates, so 1,500,999 ns gives 1,500 µs.
     */
    override fun d(): Long {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime())
    }

    /**
     * The same boot-based clock as b(), in microseconds: 2,000,000,500 ns gives 2,000,000 µs.
     */
    override fun e(): Long {
        return TimeUnit.NANOSECONDS.toMicros(SystemClock.elapsedRealtimeNanos())
    }

    override fun f(value: Int): d1_2? {
        return null
    }

    /**
     * The start offset and length limit reading to this asset's bytes, which matters when it is
     * packed inside a larger file. A source of any other type makes the cast throw.
     */
    override fun h(retriever: MediaMetadataRetriever, source: Any?) {
        val descriptor = source as AssetFileDescriptor
        retriever.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }

    override fun i(value: Int): Boolean {
        return false
    }

    /**
     * The model class is ignored: every call returns a new q0_2 built with true.
     */
    override fun j(modelClass: Class<*>): o0_2 {
        return q0_2(true)
    }

    override fun k(value: k.l_2): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun l(extractor: MediaExtractor, source: Any?) {
        // As in h, the source must be an AssetFileDescriptor. An IOException from setDataSource
        // passes to the caller.
        val descriptor = source as AssetFileDescriptor
        extractor.setDataSource(descriptor.fileDescriptor, descriptor.startOffset, descriptor.length)
    }
}
