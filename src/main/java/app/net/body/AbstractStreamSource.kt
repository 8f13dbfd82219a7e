package app.net.body

import app.net.body.g
import java.io.IOException
import kb.e_2
import kb.h
import kb.o_2
import kb.t_2
import kb.v_2
import ua.m_2
import ua.n_2

/** Reads a response body and completes the exchange once the body has been consumed. */
abstract class AbstractStreamSource(val exchange: g, val url: n_2) :
    t_2 {
    /**
     * Wraps the connection's timeout so it can be swapped out once the body is finished.
     */
    val timeout: h = h((exchange.c.X as o_2).c.c())
    var closed = false

    /** Marks the response body as read and passes the [trailers] to the client's cookie jar. */
    fun receiveTrailers(trailers: m_2) {
        // State 6: already closed, state 5: reading the response body.
        if (exchange.d == 6) return

        if (exchange.d != 5) {
            throw IllegalStateException("state: " + exchange.d)
        }
        // The delegate is replaced with v_2.d before a() and b() run on it.
        val delegate = timeout.e
        timeout.e = v_2.d
        delegate.a()
        delegate.b()
        // State 6 is set before the trailers are handled, so repeat calls return at the early
        // check.
        exchange.d = 6
        // Empty trailers, or no client or cookie jar, skip the cookie jar.
        if (trailers.size > 0) {
            val client = exchange.a
            if (client != null) {
                val cookieJar = client.j
                if (cookieJar != null) {
                    za.f_2.b(cookieJar, url, trailers)
                }
            }
        }
    }

    public override fun c(): v_2 {
        return timeout
    }

    @Throws(IOException::class)
    override fun p(byteCount: Long, sink: e_2): Long {
        // On failure, b.f() runs and the body is marked done before the error is rethrown.
        try {
            return (exchange.c.X as o_2).p(byteCount, sink)
        } catch (e: IOException) {
            exchange.b.f()
            receiveTrailers(g.f)
            throw e
        }
    }
}
