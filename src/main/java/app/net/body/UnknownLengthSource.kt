/*
 * Reads a response body 8192 bytes at a time until the underlying source returns -1. That end
 * completes the exchange with m_2.X, while closing before it completes the exchange with g.f.
 */
package app.net.body

import app.net.body.g
import java.io.IOException
import kb.e_2
import ua.m_2
import ua.n_2

/** A source whose response body has an unknown length. */
class UnknownLengthSource(exchange: g, url: n_2) : AbstractStreamSource(exchange, url) {
    var endOfStream = false

    @Throws(IOException::class)
    override fun p(byteCount: Long, sink: e_2): Long {
        // Reading after close throws IllegalStateException.
        check(!closed) { "closed" }
        if (endOfStream) return -1

        val read = super.p(8192L, sink)
        if (read == -1L) {
            endOfStream = true
            receiveTrailers(m_2.X)
            return -1
        }
        return read
    }

    @Throws(IOException::class)
    override fun close() {
        if (closed) return
        if (!endOfStream) {
            receiveTrailers(g.f)
        }
        closed = true
    }
}
