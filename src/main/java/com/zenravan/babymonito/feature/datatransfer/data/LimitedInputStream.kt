/*
 * Wraps a stream and adds up the bytes returned by both read overloads, throwing
 * ImportTooLargeException once the running total passes maxBytes.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Read-through counter that enforces [maxBytes]; throws [ImportTooLargeException]
 * once more bytes than that have been read.
 */
internal class LimitedInputStream(
    delegate: InputStream,
    private val maxBytes: Int,
) : FilterInputStream(delegate) {
    /**
     * Long, so the running total cannot overflow.
     */
    private var bytesRead = 0L

    @Throws(IOException::class)
    override fun read(): Int {
        val b = super.read()
        // End of stream (-1) adds nothing to the count.
        if (b >= 0) {
            bytesRead += 1
            if (bytesRead > maxBytes) {
                throw ImportTooLargeException(bytesRead = bytesRead)
            }
        }
        return b
    }

    @Throws(IOException::class)
    override fun read(
        b: ByteArray,
        off: Int,
        len: Int,
    ): Int {
        val n = super.read(b, off, len)
        if (n > 0) {
            bytesRead += n.toLong()
            // Strictly greater, so exactly maxBytes is allowed; with maxBytes 10, reads of 8 then
            // 4 reach 12 and the second call throws after filling b.
            if (bytesRead > maxBytes) {
                throw ImportTooLargeException(bytesRead = bytesRead)
            }
        }
        return n
    }
}
