/*
 * Serves as the cleanup result of a disposable effect. It removes the observer from the owner's
 * lifecycle, so the observer stops receiving lifecycle events after disposal.
 */
package com.zenravan.babymonito.feature.home.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenObserverDisposable(
	private val lifecycleOwner: LifecycleOwner,
	private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
		lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
