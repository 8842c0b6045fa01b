package com.zenravan.babymonito.feature.datatransfer.ui.components

/**
 * Passphrase dialog mode: EXPORT or IMPORT.
 */
enum class PassphraseDialogMode {
    EXPORT,
    IMPORT,
}
