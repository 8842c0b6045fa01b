package com.zenravan.babymonito.feature.feeding.data

import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Backend Preferences DataStore pour la session chrono one-shot.
 *
 * A une seule clé [KEY_SESSION_JSON] qui contient le payload [ChronoSession] sérialisé en JSON.
 *
 * Garanties :
 *  - **Lecture** : [activeSession] émet le snapshot courant ou `null` si rien n'est stocké.
 *    Les erreurs de lecture sont absorbées (préférences vides émises + log warn). Un JSON
 *    illisible est effacé et donne `null`.
 *  - **Écriture** : [save] écrase la clé. Idempotent.
 *  - **Effacement** : [clear] supprime la clé.
 */
class ChronoSessionStoreImpl(
    private val dataStore: DataStore<Preferences>,
    private val json: Json = DEFAULT_JSON,
) : ChronoSessionStore {

    override val activeSession: Flow<ChronoSession?> = dataStore.data
        .catch { e ->
            if (e is CancellationException) throw e
            // Cancellation is rethrown, so only real read failures fall back to empty preferences,
            // which the map below turns into null.
            Log.w(TAG, "chrono_session datastore read error, falling back to null", e)
            emit(emptyPreferences())
        }
        .map { prefs ->
            val raw = prefs[KEY_SESSION_JSON] ?: return@map null
            try {
                json.decodeFromString(ChronoSession.serializer(), raw)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Removing the key makes DataStore emit again without it. A corrupt payload
                // therefore yields null and is not parsed again.
                Log.w(TAG, "chrono_session JSON parse failed — clearing corrupted entry", e)
                // A failed cleanup must not break the read flow.
                runCatching { dataStore.edit { it.remove(KEY_SESSION_JSON) } }
                null
            }
        }

    override suspend fun save(session: ChronoSession) {
        val encoded = json.encodeToString(ChronoSession.serializer(), session)
        // The key is replaced whole, so saving the same session twice leaves the same state.
        dataStore.edit { it[KEY_SESSION_JSON] = encoded }
    }

    override suspend fun clear() {
        dataStore.edit { it.remove(KEY_SESSION_JSON) }
    }

    companion object {
        private const val TAG = "ChronoSessionStore"

        val KEY_SESSION_JSON = stringPreferencesKey("active_chrono_session_json")

        internal val DEFAULT_JSON: Json = Json {
            // Stored JSON that carries fields ChronoSession does not declare still decodes,
            // instead of being erased as corrupt.
            ignoreUnknownKeys = true
            encodeDefaults = true
        }
    }
}
