package com.zenravan.babymonito.feature.datatransfer.ui.components

/**
 * Passphrase dialog mode: EXPORT or IMPORT.
 */
internal enum class PassphraseDialogMode {
    EXPORT,
    IMPORT,
}
