/*
 * Wraps an OutputStream and passes every write, flush and close to the delegate while keeping a
 * running total of bytes written.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import java.io.OutputStream

internal class CountingOutputStream(private val delegate: OutputStream) : OutputStream() {
    @Volatile var bytesWritten: Long = 0L
        private set

    /**
     * True once any byte has reached the delegate.
     */
    val writeStarted: Boolean
        get() = bytesWritten > 0L

    override fun write(b: Int) {
        // Counts only after the delegate returns, so a write that throws is never counted.
        delegate.write(b)
        bytesWritten += 1L
    }

    override fun write(b: ByteArray, off: Int, len: Int) {
        delegate.write(b, off, len)
        bytesWritten += len
    }

    override fun write(b: ByteArray) {
        delegate.write(b)
        bytesWritten += b.size
    }

    override fun flush() {
        delegate.flush()
    }

    override fun close() {
        delegate.close()
    }
}
