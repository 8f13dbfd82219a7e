/*
 * Reads a response body of declared length. Each read asks the parent source for at most 8192
 * bytes and never more than bytesRemaining, and when the count reaches zero the exchange completes
 * with m_2.X. If the stream ends early, or the remainder can't be discarded on close,
 * exchange.b.f() is called and the exchange completes with g.f.
 */
package app.net.body

import app.net.body.g
import java.io.IOException
import java.net.ProtocolException
import kb.e_2
import kotlin.math.min
import ua.m_2
import ua.n_2

/** A source whose response body has a known length. */
class FixedLengthSource(exchange: g, url: n_2, var bytesRemaining: Long) :
    AbstractStreamSource(exchange, url) {
    init {
        // A zero-length body completes the exchange at construction, so the first read returns -1.
        if (bytesRemaining == 0L) {
            receiveTrailers(m_2.X)
        }
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return

        if (bytesRemaining != 0L) {
            // Try to discard the rest of the body within 100 milliseconds.
            val discarded = try {
                va.e_2.f(this, 100)
            } catch (e: IOException) {
                false
            }
            if (!discarded) {
                exchange.b.f()
                receiveTrailers(g.f)
            }
        }
        closed = true
    }

    @Throws(IOException::class)
    override fun p(byteCount: Long, sink: e_2): Long {
        check(!closed) { "closed" }
        if (bytesRemaining == 0L) return -1

        // The request size comes only from bytesRemaining and 8192: with 10000 left, the calls ask
        // for 8192 and then 1808.
        val bytesRead = super.p(min(bytesRemaining, 8192L), sink)
        if (bytesRead == -1L) {
            exchange.b.f()
            val e = ProtocolException("unexpected end of stream")
            receiveTrailers(g.f)
            throw e
        }
        bytesRemaining -= bytesRead
        if (bytesRemaining == 0L) {
            receiveTrailers(m_2.X)
        }
        return bytesRead
    }
}
