/*
 * Writes and parses the fixed-order binary header of a .bam archive. writeHeader checks sizes and
 * the KDF id with require, then emits each field big-endian through DataOutputStream. readHeader
 * consumes the same fields in the same order and rejects bad ones with a BamFormatException reason
 * code. The fields carry no tags, so both methods must keep one order or every later offset
 * shifts.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import com.zenravan.babymonito.core.crypto.CryptoConstants
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Byte-level codec for the `.bam` file header.
 *
 * V1 layout:
 * ```
 * offset   length   field
 *      0        4   magic = "BHLE"
 *      4        1   version = 0x01
 *      5        1   kdf_id  = 0x02 (Argon2id)
 *      6        4   mKib    (int32 BE, 1..256*1024)
 *     10        4   t       (int32 BE, 1..10)
 *     14        4   p       (int32 BE, 1..4)
 *     18       16   salt
 *     34       12   nonce
 *     46        4   aad_len (int32 BE, max 65536)
 *     50   aad_len   aad bytes
 * ```
 */
internal object BamFileFormat {
    const val MAGIC: String = "BHLE"
    const val VERSION: Byte = 0x01.toByte()
    const val KDF_ID_ARGON2ID: Byte = 0x02.toByte()

    /**
     * ASCII gives one byte per character, so the magic fills exactly the four bytes readHeader
     * compares against.
     */
    private val MAGIC_BYTES: ByteArray = MAGIC.toByteArray(Charsets.US_ASCII)

    /**
     * Hard upper bound for the AAD chunk in the header, checked before
     * allocating the AAD buffer.
     */
    const val AAD_MAX_BYTES = 64 * 1024

    @Throws(IOException::class)
    fun writeHeader(out: OutputStream, header: BamHeader) {
        require(header.salt.size == CryptoConstants.SALT_BYTES) {
            "salt must be 16 bytes, got ${header.salt.size}"
        }
        require(header.nonce.size == CryptoConstants.NONCE_BYTES) {
            "nonce must be 12 bytes, got ${header.nonce.size}"
        }
        // Enforcing the reader's AAD limit on write keeps this writer from producing a header that
        // readHeader would reject.
        require(header.aad.size <= AAD_MAX_BYTES) {
            "aad too large: ${header.aad.size} > $AAD_MAX_BYTES"
        }
        require(header.kdfId == KDF_ID_ARGON2ID) {
            "unsupported kdfId: ${header.kdfId} (V1 only supports 0x02 Argon2id)"
        }
        val params = header.kdfParams as KdfParams.Argon2id
        val ds = DataOutputStream(out)
        ds.write(MAGIC_BYTES)
        ds.writeByte(header.version.toInt())
        ds.writeByte(header.kdfId.toInt())
        ds.writeInt(params.mKib)
        ds.writeInt(params.t)
        ds.writeInt(params.p)
        ds.write(header.salt)
        ds.write(header.nonce)
        // The length goes before the bytes so the reader can bound-check it before allocating; an
        // empty AAD writes only a zero length.
        ds.writeInt(header.aad.size)
        ds.write(header.aad)
    }

    @Throws(IOException::class)
    fun readHeader(input: InputStream): BamHeader {
        val ds = DataInputStream(input)

        // readFully throws EOFException on a truncated stream instead of returning partial data,
        // so a short file fails as a plain IOException rather than a BamFormatException.
        val magic = ByteArray(4)
        ds.readFully(magic)
        if (!magic.contentEquals(MAGIC_BYTES)) {
            throw BamFormatException("magic")
        }

        val version = ds.readByte()
        if (version != VERSION) {
            throw BamFormatException("version")
        }

        val kdfId = ds.readByte()
        if (kdfId != KDF_ID_ARGON2ID) {
            throw BamFormatException("kdf_unsupported")
        }

        val mKib = ds.readInt()
        val t = ds.readInt()
        val p = ds.readInt()
        // These ranges are checked before the values reach key derivation, so a header cannot
        // request unbounded memory or passes; zero and negative values also fail here.
        if (mKib !in 1..CryptoConstants.ARGON2_MEM_KIB_MAX ||
            t !in 1..CryptoConstants.ARGON2_PASSES_MAX ||
            p !in 1..CryptoConstants.ARGON2_PARALLELISM_MAX) {
            throw BamFormatException("kdf_params_oversized")
        }

        val params = KdfParams.Argon2id(mKib, t, p)

        val salt = ByteArray(CryptoConstants.SALT_BYTES)
        ds.readFully(salt)

        val nonce = ByteArray(CryptoConstants.NONCE_BYTES)
        ds.readFully(nonce)

        val aadLen = ds.readInt()
        // readInt is signed, so a length with the high bit set arrives negative; both bounds must
        // pass before ByteArray(aadLen) allocates.
        if (aadLen < 0 || aadLen > AAD_MAX_BYTES) {
            throw BamFormatException("aad_too_large")
        }
        val aad = ByteArray(aadLen)
        if (aadLen > 0) {
            ds.readFully(aad)
        }

        return BamHeader(
            version = version,
            kdfId = kdfId,
            kdfParams = params,
            salt = salt,
            nonce = nonce,
            aad = aad,
        )
    }
}
