/*
 * Copies known restorable entries from a JSON object into mutable preferences, counting updated
 * keys and skipped legacy names in the caller's int refs.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

import kotlin.jvm.internal.Ref

import kotlinx.serialization.json.JsonObject

private fun UserPreferencesRepositoryImpl.importRestorablePreferences(
    prefs: MutablePreferences,
    obj: JsonObject,
    skippedLegacyKeys: Ref.IntRef,
    updatedKeys: Ref.IntRef,
) {
    for ((name, value) in obj) {
        // The kind found here tells applyPrefValue how to write the value.
        val kind = UserPreferencesRepositoryImpl.USER_RESTORABLE_KEYS[name]
        if (kind == null) {
            // Unknown keys are ignored; only known legacy keys are counted.
            if (name in UserPreferencesRepositoryImpl.LEGACY_DROPPED_RESTORABLE_KEYS) skippedLegacyKeys.element++
            continue
        }
        // Counted only when applyPrefValue returns true.
        if (applyPrefValue(prefs, name, value, kind)) updatedKeys.element++
    }
}
