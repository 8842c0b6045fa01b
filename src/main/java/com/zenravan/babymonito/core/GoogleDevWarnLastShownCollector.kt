/*
 * Reads the Google developer warning's last-shown value from each preferences snapshot and passes
 * it downstream.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class GoogleDevWarnLastShownCollector<T>(private val collector: FlowCollector<Long>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val p = value as Preferences
        // A missing key yields 0L, so collectors see zero until a value is stored.
        val ts = p[UserPreferencesRepositoryImpl.GOOGLE_DEV_WARN_LAST_SHOWN_MS_KEY] ?: 0L
        collector.emit(ts)
    }
}
