package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Key-derivation parameters; [Argon2id] is the only subtype.
 */
sealed interface KdfParams {
    /**
     * No range checks happen here; callers validate these values.
     */
    data class Argon2id(
        val mKib: Int,
        val t: Int,
        val p: Int,
    ) : KdfParams
}
