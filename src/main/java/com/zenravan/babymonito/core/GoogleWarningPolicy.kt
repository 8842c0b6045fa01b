package com.zenravan.babymonito.core

/**
 * Décide si l'avertissement Google doit ré-apparaître après qu'il a été fermé
 * par l'utilisateur.
 *
 * - Pas de re-affichage "à chaque démarrage".
 * - On re-affiche dès que la version a évolué, ou sinon tous les
 *   [DEFAULT_INTERVAL_DAYS] jours.
 *
 * Pure Kotlin = testable sans Android.
 */
object GoogleWarningPolicy {

    /** Intervalle minimal (en jours) entre deux affichages du même warning. */
    const val DEFAULT_INTERVAL_DAYS: Long = 30

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms per day.
     */
    private const val MS_PER_DAY: Long = 24L * 60L * 60L * 1000L

    /**
     * Détermine si le banner doit être affiché.
     *
     * Règles (OR logique) :
     * 1. [currentVersion] > [lastShownVersion] → afficher.
     * 2. [lastShownMs] dans le futur (clock skew) → afficher.
     * 3. Sinon : afficher si le délai écoulé >= [intervalDays].
     *
     * @param currentVersion version courante.
     * @param lastShownVersion version qui était affichée lors du dernier visionnage.
     * @param lastShownMs epoch ms du dernier affichage.
     * @param nowMs epoch ms actuel.
     * @param intervalDays seuil de ré-affichage en jours. Default: [DEFAULT_INTERVAL_DAYS].
     */
    fun shouldShow(
        currentVersion: Int,
        lastShownVersion: Int,
        lastShownMs: Long,
        nowMs: Long,
        intervalDays: Long = DEFAULT_INTERVAL_DAYS
    ): Boolean {
        // A higher version shows the banner even if it was shown a minute ago.
        if (currentVersion > lastShownVersion) return true
        // A future timestamp would give a negative elapsed time and hide the banner until the
        // clock caught up.
        if (lastShownMs > nowMs) return true
        // With 30 days the threshold is 2,592,000,000 ms, and exactly 30 days counts as due. An
        // interval of 0 always shows.
        return (nowMs - lastShownMs) >= intervalDays * MS_PER_DAY
    }
}
