package com.zenravan.babymonito.feature.datatransfer.ui

import android.view.Window
import android.view.WindowManager

import androidx.compose.runtime.DisposableEffectResult

/**
 * [DisposableEffectResult] that clears [android.view.WindowManager.LayoutParams.FLAG_SECURE] on
 * its [android.view.Window] when disposed. Does nothing if [window] is null.
 */
internal class SecureFlagDisposable(private val window: Window?) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so other screens on the same window can again be
     * captured or mirrored.
     */
    override fun dispose() {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
