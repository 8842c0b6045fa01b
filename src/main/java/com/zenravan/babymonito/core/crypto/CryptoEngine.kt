package com.zenravan.babymonito.core.crypto

import com.zenravan.babymonito.feature.datatransfer.data.KdfParams

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey

/**
 * Crypto abstraction: the single entry point for Argon2id key derivation and AES-GCM.
 *
 * Stream-agnostic on purpose: [encrypt]/[decrypt] operate on a whole `ByteArray` held in
 * memory.
 *
 * **Secrets hygiene contract:**
 * [deriveKey] receives the passphrase only as a `CharArray`, never a `String`, and zeroizes it
 * in `finally` once the input validation has passed. [encrypt] zeroizes `plaintext` in
 * `finally`; [decrypt] deliberately does **not** zeroize `ciphertext` (a non-secret).
 * [randomBytes] produces internal material only.
 */
interface CryptoEngine {
    /**
     * Derives a 32-byte AES-256 key from [passphrase] via Argon2id. Zeroizes [passphrase]
     * in `finally` after validation. Throws [IllegalArgumentException] if the passphrase
     * is empty or already zeroized, has fewer than 12 Unicode codepoints, the salt is not
     * 16 bytes, or a KDF parameter is out of range.
     */
    fun deriveKey(
        passphrase: CharArray,
        salt: ByteArray,
        params: KdfParams.Argon2id,
    ): SecretKey

    /** AES-GCM encrypt, tag appended to the ciphertext. Zeroizes [plaintext] in `finally`. */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Wipes the caller's plaintext array even if encryption throws, so it must not be reused
     * afterwards. The nonce must be 12 bytes and must never repeat under the same key, as GCM
     * requires. Output is plaintext size plus 16.
     */
    fun encrypt(
        key: SecretKey,
        nonce: ByteArray,
        aad: ByteArray,
        plaintext: ByteArray,
    ): ByteArray

    /**
     * AES-GCM decrypt + tag verify. Throws `AEADBadTagException` for wrong key, wrong AAD,
     * or a bit-perturbed ciphertext — never returns partial plaintext. Does not
     * touch [ciphertext] memory-wise.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    /**
     * Nonce and AAD must equal those given to encrypt. ciphertext must include the trailing
     * 16-byte tag, so input shorter than 16 bytes never yields plaintext.
     */
    fun decrypt(
        key: SecretKey,
        nonce: ByteArray,
        aad: ByteArray,
        ciphertext: ByteArray,
    ): ByteArray

    /**
     * Cryptographically strong random bytes (`SecureRandom`) for `salt` and `nonce`.
     *
     * @throws IllegalArgumentException if [n] is negative.
     */
    fun randomBytes(n: Int): ByteArray
}
