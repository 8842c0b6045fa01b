/*
 * Checks the byte-level pieces of the export and import path. A header is written with
 * BamFileFormat, then single fields are overwritten at fixed offsets to see which reason
 * readHeader reports for each. The other tests check the byte cap that LimitedInputStream
 * enforces, and CryptoEngineImpl's Argon2id key derivation and authenticated encryption. Any
 * header failure other than a short read surfaces as a BamFormatException carrying a reason
 * string, and the tests compare those strings.
 */
package com.zenravan.babymonito.datatransfer

import android.app.Application
import com.zenravan.babymonito.core.crypto.CryptoEngineImpl
import com.zenravan.babymonito.feature.datatransfer.data.BamFileFormat
import com.zenravan.babymonito.feature.datatransfer.data.BamFormatException
import com.zenravan.babymonito.feature.datatransfer.data.BamHeader
import com.zenravan.babymonito.feature.datatransfer.data.ImportTooLargeException
import com.zenravan.babymonito.feature.datatransfer.data.KdfParams
import com.zenravan.babymonito.feature.datatransfer.data.LimitedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.nio.ByteBuffer
import javax.crypto.AEADBadTagException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The byte-level rules the export and import jobs rest on: header codec, stream limit, crypto. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BamFormatRulesTest {

    /**
     * Every field is fixed, so each call builds the same header; only the associated data can be
     * changed.
     */
    private fun header(aad: ByteArray = "{}".toByteArray()) =
        BamHeader(1, 2, KdfParams.Argon2id(65536, 3, 1), ByteArray(16) { 1 }, ByteArray(12) { 2 }, aad)

    /**
     * Serializes the header through the same writer the export uses.
     */
    private fun bytes(h: BamHeader) = ByteArrayOutputStream().also { BamFileFormat.writeHeader(it, h) }.toByteArray()

    /** Returns the header bytes with an int32 replaced at [offset] (or a byte when [asByte]). */
    private fun patched(offset: Int, value: Int, asByte: Boolean = false): ByteArray {
        val b = bytes(header())
        // ByteBuffer writes big-endian by default, so the int takes the four bytes that begin at
        // offset.
        if (asByte) b[offset] = value.toByte() else ByteBuffer.wrap(b).putInt(offset, value)
        return b
    }

    /**
     * Returns the reason string of the BamFormatException that readHeader throws for these bytes.
     */
    private fun reason(b: ByteArray) =
        assertThrows(BamFormatException::class.java) { BamFileFormat.readHeader(ByteArrayInputStream(b)) }.reason

    @Test
    fun headerParseErrorsNameTheirReason() {
        val good = bytes(header())
        assertEquals("BHLE", String(good, 0, 4, Charsets.US_ASCII))
        assertEquals(header(), BamFileFormat.readHeader(ByteArrayInputStream(good)))

        // A changed byte 0 breaks the magic; byte 4 set to 2 gives version and byte 5 set to 1
        // gives kdf_unsupported.
        assertEquals("magic", reason(patched(0, 'X'.code, asByte = true)))
        assertEquals("version", reason(patched(4, 2, asByte = true)))
        assertEquals("kdf_unsupported", reason(patched(5, 1, asByte = true)))
        // Ints at offsets 6, 10 and 14 are each refused with one reason: 262_145 or 0 at 6, 11 at
        // 10, 5 at 14.
        assertEquals("kdf_params_oversized", reason(patched(6, 262_145)))
        assertEquals("kdf_params_oversized", reason(patched(6, 0)))
        assertEquals("kdf_params_oversized", reason(patched(10, 11)))
        assertEquals("kdf_params_oversized", reason(patched(14, 5)))
        // The int at offset 46 is refused at 65_537 and also when negative (-1).
        assertEquals("aad_too_large", reason(patched(46, 65_537)))
        assertEquals("aad_too_large", reason(patched(46, -1)))
        // A header cut short ends in EOF, not in a format reason.
        assertThrows(EOFException::class.java) {
            BamFileFormat.readHeader(ByteArrayInputStream(good.copyOf(good.size - 1)))
        }
        // The writer refuses what the reader would refuse.
        assertThrows(IllegalArgumentException::class.java) { bytes(header(ByteArray(65_537))) }
    }

    @Test
    fun limitedStreamAllowsExactlyItsLimit() {
        // A stream exactly at its limit (10 bytes, limit 10) is read in full.
        val ten = ByteArray(10)
        assertEquals(10, LimitedInputStream(ByteArrayInputStream(ten), 10).readBytes().size)
        val e = assertThrows(ImportTooLargeException::class.java) {
            LimitedInputStream(ByteArrayInputStream(ByteArray(11)), 10).readBytes()
        }
        // The 11th byte trips the limit, and the exception reports 11 bytes read.
        assertEquals(11L, e.bytesRead)
    }

    @Test
    fun argon2idKeyAuthenticatesPassphraseAndManifest() {
        // A fixed salt, an all-zero nonce and Argon2id(64, 1, 1) make every derivation below
        // repeatable.
        val crypto = CryptoEngineImpl()
        val salt = ByteArray(16) { 7 }
        val params = KdfParams.Argon2id(64, 1, 1)
        // Each call derives a fresh key from the passphrase, so equal keys come only from equal
        // input.
        fun key(p: String) = crypto.deriveKey(p.toCharArray(), salt, params)
        val nonce = ByteArray(12)
        val aad = "manifest".toByteArray()
        val ct = crypto.encrypt(key("correct horse battery"), nonce, aad, "payload".toByteArray())

        // Same passphrase, same salt: same key, the payload comes back.
        assertArrayEquals("payload".toByteArray(), crypto.decrypt(key("correct horse battery"), nonce, aad, ct))
        // A composed and a decomposed accent give one key (NFC before UTF-8).
        assertArrayEquals(key("caf\u00e9 au lait!").encoded, key("cafe\u0301 au lait!").encoded)
        // Wrong passphrase or changed manifest: the tag fails.
        assertThrows(AEADBadTagException::class.java) { crypto.decrypt(key("wrong horse battery"), nonce, aad, ct) }
        // Decrypting with the right key but different associated data fails the tag as well.
        assertThrows(AEADBadTagException::class.java) { crypto.decrypt(key("correct horse battery"), nonce, "other".toByteArray(), ct) }
        // Fewer than 12 code points never reach the KDF.
        assertThrows(IllegalArgumentException::class.java) { key("short") }
    }
}
