/*
 * Holds header fields for reading and writing, and overrides equality, hashing and text so the
 * three byte arrays are compared by content rather than by reference.
 */
package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Fields of a `.bam` file header.
 */
internal class BamHeader(
    val version: Byte,
    val kdfId: Byte,
    val kdfParams: KdfParams,
    val salt: ByteArray,
    val nonce: ByteArray,
    val aad: ByteArray,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BamHeader) return false
        if (version != other.version) return false
        if (kdfId != other.kdfId) return false
        if (kdfParams != other.kdfParams) return false
        if (!salt.contentEquals(other.salt)) return false
        if (!nonce.contentEquals(other.nonce)) return false
        if (!aad.contentEquals(other.aad)) return false
        return true
    }

    /**
     * Combines fields with the usual 31 multiplier, using content hashes for the arrays so headers
     * equal under equals also hash alike.
     */
    override fun hashCode(): Int {
        var result = version.toInt()
        result = 31 * result + kdfId
        result = 31 * result + kdfParams.hashCode()
        result = 31 * result + salt.contentHashCode()
        result = 31 * result + nonce.contentHashCode()
        result = 31 * result + aad.contentHashCode()
        return result
    }

    /**
     * Prints only array lengths, so salt, nonce and AAD bytes never appear in the text.
     */
    override fun toString(): String =
        "BamHeader(version=$version, kdfId=$kdfId, kdfParams=$kdfParams," +
            " saltLen=${salt.size}, nonceLen=${nonce.size}, aadLen=${aad.size})"
}
