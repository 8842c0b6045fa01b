package com.zenravan.babymonito.feature.feeding.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * In-memory holder for the in-flight chrono session, exposed as a [StateFlow]
 * together with a hydration flag.
 */
class ChronoSessionManager {
    /**
     * Until isHydrated turns true, null here can mean either no session or not loaded yet.
     */
    private val _activeSession = MutableStateFlow<ChronoSession?>(null)
    private val _isHydrated = MutableStateFlow(false)

    val activeSession: StateFlow<ChronoSession?> = _activeSession.asStateFlow()
    /**
     * Hydration gate: `false` until [markHydrated] has been called.
     */
    val isHydrated: StateFlow<Boolean> = _isHydrated.asStateFlow()

    /**
     * Publish the pending session to the in-memory [activeSession] flow.
     */
    fun publish(session: ChronoSession) {
        // This replaces any earlier session. Publishing a session equal to the current one emits
        // nothing, because StateFlow skips equal values.
        _activeSession.value = session
    }

    /** Drop any pending session. */
    fun clear() {
        _activeSession.value = null
    }

    /** Read-and-clear: returns the current pending session and resets the stream to null. */
    fun consume(): ChronoSession? {
        val value = _activeSession.value
        _activeSession.value = null
        return value
    }

    /** Internal: flip the hydration gate. Idempotent (re-calling after first hydration is a no-op). */
    internal fun markHydrated() {
        // Hydration only moves from false to true, so collectors see at most one change.
        if (!_isHydrated.value) _isHydrated.value = true
    }
}
