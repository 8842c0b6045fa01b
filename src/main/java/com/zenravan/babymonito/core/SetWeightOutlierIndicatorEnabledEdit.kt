/*
 * Captures one Boolean and writes it under the weight outlier key when invoked.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for weight outlier switch. */
internal class SetWeightOutlierIndicatorEnabledEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // False is stored explicitly rather than removing the key.
        preferences[UserPreferencesRepositoryImpl.WEIGHT_OUTLIER_ENABLED_KEY] = enabled
    }
}
