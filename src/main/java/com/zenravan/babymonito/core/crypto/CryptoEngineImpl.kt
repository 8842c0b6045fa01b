package com.zenravan.babymonito.core.crypto

import com.zenravan.babymonito.feature.datatransfer.data.KdfParams
import com.goterl.lazysodium.LazySodiumAndroid
import com.goterl.lazysodium.SodiumAndroid
import com.goterl.lazysodium.interfaces.PwHash
import com.sun.jna.NativeLong

import java.nio.CharBuffer
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.Normalizer

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Argon2id + AES-256-GCM. The one place that calls libsodium's password hash (via
 * lazysodium-android) and `javax.crypto.Cipher` for format v1.
 *
 * **KDF:** `LazySodiumAndroid.cryptoPwHash` with `PWHASH_ALG_ARGON2ID13`; a `false` result
 * becomes an [IllegalStateException]. One `LazySodiumAndroid` instance is created lazily and
 * reused.
 *
 * **Secrets hygiene:**
 *  - `deriveKey` zeroizes `passphrase` (CharArray) **and** the encoded `passphraseBytes` in `finally`
 *    once validation has passed.
 *  - `encrypt` zeroizes `plaintext` in `finally`; `decrypt` does not.
 *  - `randomBytes` generates internal material only.
 */
class CryptoEngineImpl : CryptoEngine {
    /**
     * `SecureRandom` and the `lazysodium` instance are both **lazy** so that
     * `CryptoEngineImpl()` itself never throws. The first call to `randomBytes` or `deriveKey`
     * triggers initialization; if that fails, the exception propagates (no fallback PRNG).
     */
    private val secureRandom: SecureRandom by lazy {
        SecureRandom()
    }

    private val sodium: LazySodiumAndroid by lazy {
        // Loads native libsodium on first access, so a load failure surfaces from deriveKey rather
        // than from the constructor.
        LazySodiumAndroid(SodiumAndroid())
    }

    override fun deriveKey(
        passphrase: CharArray,
        salt: ByteArray,
        params: KdfParams.Argon2id,
    ): SecretKey {
        // A surrogate pair such as an emoji counts as one codepoint toward the 12 but adds 2 to
        // passphrase.size.
        val codepointCount = passphrase.concatToString().codePointCount(0, passphrase.size)
        // All checks run before the try, so a failed require throws without wiping the caller's
        // array. An empty array also fails here because any{} is false.
        require(passphrase.any { it != CryptoConstants.ZEROIZE_CHAR }) { "passphrase already zeroized" }
        require(codepointCount >= CryptoConstants.MIN_PASSPHRASE_LENGTH) {
            "passphrase too short: $codepointCount codepoints, min ${CryptoConstants.MIN_PASSPHRASE_LENGTH}"
        }
        require(salt.size == CryptoConstants.SALT_BYTES) { "salt must be ${CryptoConstants.SALT_BYTES} bytes" }
        // Inclusive bounds, e.g. mKib = 262_144 passes, while 0 or 262_145 fails.
        require(params.mKib in 1..CryptoConstants.ARGON2_MEM_KIB_MAX) { "argon2 mKib out of range: ${params.mKib}" }
        require(params.t in 1..CryptoConstants.ARGON2_PASSES_MAX) { "argon2 t out of range: ${params.t}" }
        require(params.p in 1..CryptoConstants.ARGON2_PARALLELISM_MAX) { "argon2 p out of range: ${params.p}" }

        // NFC-normalize the passphrase before UTF-8 encoding so that composed and decomposed
        // input of the same text yields the same key bytes. The encoded bytes are wiped in
        // `finally` next to the CharArray.
        val normalized = Normalizer.normalize(passphrase.concatToString(), Normalizer.Form.NFC)
        // Copies only the encoder's remaining bytes; the ByteBuffer's backing array may be longer
        // than the encoded text.
        val passphraseBytes = StandardCharsets.UTF_8.encode(CharBuffer.wrap(normalized))
            .let { buf -> ByteArray(buf.remaining()).also { buf.get(it) } }

        // From here the passphrase and its encoded bytes are wiped whether derivation succeeds or
        // throws.
        try {
            val out = ByteArray(CryptoConstants.ARGON2_KEY_BYTES)
            val ok = sodium.cryptoPwHash(
                out,
                out.size,
                passphraseBytes,
                passphraseBytes.size,
                salt,
                params.t.toLong(),
                // `mKib` (KiB) × 1024 = memory limit in bytes, which lazysodium expects.
                NativeLong(params.mKib.toLong() * 1024L),
                PwHash.Alg.PWHASH_ALG_ARGON2ID13,
            )
            // A false status throws instead of returning the unfilled all-zero buffer as a key.
            check(ok) { "Argon2id derivation failed (lazysodium returned false)" }
            // The 32 bytes make this an AES-256 key for Cipher.
            return SecretKeySpec(out, "AES")
        } finally {
            // Wipes the caller's array in place, so the caller cannot reuse the passphrase after
            // this call.
            passphrase.fill(CryptoConstants.ZEROIZE_CHAR)
            passphraseBytes.fill(CryptoConstants.ZEROIZE_BYTE)
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    override fun encrypt(
        key: SecretKey,
        nonce: ByteArray,
        aad: ByteArray,
        plaintext: ByteArray,
    ): ByteArray {
        // Checked outside try, so a wrong-sized nonce throws before the finally and plaintext
        // keeps its contents.
        require(nonce.size == CryptoConstants.NONCE_BYTES) { "nonce must be ${CryptoConstants.NONCE_BYTES} bytes" }
        try {
            // A fresh Cipher on each call, so no cipher state is shared between calls or threads.
            val cipher = Cipher.getInstance(CryptoConstants.AES_TRANSFORMATION)
            cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(CryptoConstants.GCM_TAG_BITS, nonce))
            cipher.updateAAD(aad)
            // Ciphertext with the 16-byte GCM tag appended at the end.
            return cipher.doFinal(plaintext)
        } finally {
            // Also runs when doFinal throws, so the caller's plaintext is cleared on failure too.
            plaintext.fill(CryptoConstants.ZEROIZE_BYTE)
        }
    }

    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    override fun decrypt(
        key: SecretKey,
        nonce: ByteArray,
        aad: ByteArray,
        ciphertext: ByteArray,
    ): ByteArray {
        require(nonce.size == CryptoConstants.NONCE_BYTES) { "nonce must be ${CryptoConstants.NONCE_BYTES} bytes" }
        // There is no try/finally here because ciphertext is not secret and is left as passed.
        val cipher = Cipher.getInstance(CryptoConstants.AES_TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(CryptoConstants.GCM_TAG_BITS, nonce))
        cipher.updateAAD(aad)
        // Throws `AEADBadTagException: Tag mismatch` on any integrity violation (wrong key,
        // wrong AAD, bit-perturbed ciphertext). Never returns partial plaintext.
        return cipher.doFinal(ciphertext)
    }

    override fun randomBytes(n: Int): ByteArray {
        // n = 0 is allowed and returns an empty array.
        require(n >= 0) { "n must be >= 0" }
        val buf = ByteArray(n)
        // The first call initialises secureRandom, and a failure propagates because there is no
        // fallback generator.
        secureRandom.nextBytes(buf)
        return buf
    }
}
