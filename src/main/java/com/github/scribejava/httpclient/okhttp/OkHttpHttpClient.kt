/*
 * Implements a scribejava HTTP client interface on top of the client held in c. w and y only
 * choose a body type and then delegate to b. b builds a request from the url, verb and headers and
 * runs it through e() on a new call. It then packs the response fields, a header map grouped
 * case-insensitively and the body stream into a b_2. close() shuts down the executor taken from c,
 * detaches the pool's idle connections and fails if entries remain in pool.c.
 */
package com.github.scribejava.httpclient.okhttp

import androidx.camera.core.impl.f2_2
import androidx.camera.core.impl.m_2
import com.github.scribejava.core.model.Verb
import com.google.android.gms.internal.mlkit_common.j_2
import com.google.android.gms.internal.mlkit_vision_common.ga_2
import com.google.android.gms.internal.mlkit_vision_common.q9_2
import app.camera.capture.g1_2
import core.i_2
import s4.b_2
import ua.p_2
import ua.q_2
import ua.r_2
import ua.u_2
import va.e_2
import ya.s_2
import ya.t_2
import java.net.Socket
import java.util.Collections
import java.util.HashMap
import java.util.TreeSet
import java.util.concurrent.ThreadPoolExecutor

class OkHttpHttpClient(config: i_2) : p4.a_2 {
    /**
     * config.X must be a q_2; any other type makes construction throw ClassCastException.
     */
    @JvmField
    val c: r_2 = r_2(config.X as q_2)

    fun b(
        headers: Map<String, String>,
        verb: Verb,
        url: String,
        bodyType: `OkHttpHttpClient$BodyType`,
        body: Any?
    ): b_2 {
        val okHttpRequestBuilder = m_2()
        okHttpRequestBuilder.h(url)
        val methodName = verb.name
        var requestBody: u_2? = null
        // A body is attached only when it is non-null and j_2.b accepts the method name. Otherwise
        // g receives a null request body.
        if (body != null && j_2.b(methodName)) {
            // The lookup uses the exact key "Content-Type". When that key is absent, the
            // form-urlencoded default X is used.
            val mediaType = if(headers.containsKey("Content-Type")) q9_2.b(headers["Content-Type"]!!) else
                X
            requestBody = bodyType.b(mediaType, body)
        }
        okHttpRequestBuilder.g(methodName, requestBody)
        headers.forEach { (key, value) ->
            val headersBuilder = okHttpRequestBuilder.Y as f2_2
            ga_2.b(key)
            ga_2.c(value, key)
            ga_2.a(headersBuilder, key, value)
        }

        val call = ya.r_2(c, g1_2(okHttpRequestBuilder))

        val okHttpResponse = call.e()
        val responseHeaders = okHttpResponse.b0
        // every header name (case-insensitive) mapped to all of its values
        val headersMultimap = HashMap<String, List<String>>()
        // The case-insensitive set merges names that differ only in case, and it keeps the first
        // spelling added. For example, "Set-Cookie" followed by "set-cookie" gives the single key
        // "Set-Cookie".
        val names = TreeSet<String>(String.CASE_INSENSITIVE_ORDER)
        for (i in 0 until responseHeaders.size()) {
            names.add(responseHeaders.c(i))
        }
        for (name in Collections.unmodifiableSet(names)) {
            headersMultimap[name] = responseHeaders.a(name)
        }
        val okBody = okHttpResponse.c0
        // When c0 is null, both stream arguments passed to b_2 are null.
        val bodyInputStream = okBody?.l()?.D()
        return b_2(
            okHttpResponse.Z, okHttpResponse.Y, headersMultimap,
            bodyInputStream, bodyInputStream, okBody, okHttpResponse
        )
    }

    // shuts down the dispatcher and evicts the idle pooled connections
    override fun close() {
        (c.a.s() as ThreadPoolExecutor).shutdown()

        val pool = c.C.X as t_2

        // Connections are removed through the iterator, so the pool's f collection is not modified
        // behind the loop.
        val it = pool.f.iterator()
        while (it.hasNext()) {
            val connection = it.next() as s_2
            // Only connections whose r is empty are detached, marked with l = true and have their
            // socket taken. Those with entries in r stay in the pool.
            val socket: Socket? = synchronized(connection) {
                if (connection.r.isEmpty()) {
                    it.remove()
                    connection.l = true
                    connection.f
                } else {
                    null
                }
            }
            // The socket is handed to e_2.b after the connection's lock has been released.
            if (socket != null) {
                e_2.b(socket)
            }
        }
        // pool.d.a() runs only when every connection has been detached.
        if (pool.f.isEmpty()) {
            pool.d.a()
        }

        val leftovers = pool.c.values.iterator()
        if (leftovers.hasNext()) {
            // Any value left in pool.c makes close() end by throwing what a5.a_2.g builds from the
            // iterator.
            throw a5.a_2.g(leftovers)
        }
    }

    override fun w(
        headers: Map<String, String>,
        verb: Verb,
        url: String,
        body: ByteArray
    ): b_2 = b(headers, verb, url, `OkHttpHttpClient$BodyType`.BYTE_ARRAY, body)

    override fun y(
        headers: Map<String, String>,
        verb: Verb,
        url: String,
        body: String
    ): b_2 = b(headers, verb, url, `OkHttpHttpClient$BodyType`.STRING, body)

    companion object {
        // b uses this media type whenever a request has a body but no Content-Type header.
        @JvmField
        val X: p_2 = q9_2.b("application/x-www-form-urlencoded")
    }
}
