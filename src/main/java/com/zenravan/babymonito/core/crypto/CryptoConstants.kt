package com.zenravan.babymonito.core.crypto

/** KDF / AEAD parameters of the .bmb format v1. */
object CryptoConstants {
    /**
     * Multiplied by 1024 in deriveKey, so 65_536 KiB becomes 67_108_864 bytes.
     */
    const val ARGON2_MEM_KIB = 65_536 // m=64 MiB
    const val ARGON2_PASSES = 3 // t=3
    const val ARGON2_PARALLELISM = 1 // p=1
    const val AES_TRANSFORMATION = "AES/GCM/NoPadding"
    /**
     * encrypt appends a 16-byte tag, so ciphertext length is plaintext length + 16.
     */
    const val GCM_TAG_BITS = 128
    const val SALT_BYTES = 16
    const val NONCE_BYTES = 12
    const val ARGON2_KEY_BYTES = 32
    /**
     * Counted in Unicode codepoints, not chars, so a surrogate pair counts once.
     */
    const val MIN_PASSPHRASE_LENGTH = 12
    const val ZEROIZE_BYTE: Byte = 0x00
    const val ZEROIZE_CHAR: Char = '\u0000'

    /**
     * Inclusive upper bounds for Argon2id parameters accepted by [CryptoEngine.deriveKey], so a
     * crafted `kdf` cannot force an arbitrarily large Argon2id allocation or run time.
     *
     * - `ARGON2_MEM_KIB_MAX` = 262_144 KiB (256 MiB).
     * - `ARGON2_PASSES_MAX` = 10, `ARGON2_PARALLELISM_MAX` = 4.
     *
     * The lower bound for every parameter is 1.
     */
    const val ARGON2_MEM_KIB_MAX: Int = 262_144
    const val ARGON2_PASSES_MAX: Int = 10
    const val ARGON2_PARALLELISM_MAX: Int = 4
}
