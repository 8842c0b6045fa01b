package com.zenravan.babymonito.feature.notification

/**
 * État SCHEDULE_EXACT_ALARM Android 12+ (apiSdk >= 31).
 *
 * Distinct de [ExactStrategy] (mappe runtime EXACT/INEXACT vers AlarmManager).
 * Les deux états sont distincts -> l'UI peut afficher les 2 statuts indépendamment.
 */
sealed class ExactAlarmsState {
    /** [android.os.Build.VERSION.SDK_INT] < 31. */
    data object NotApplicable : ExactAlarmsState()

    /** [android.app.AlarmManager.canScheduleExactAlarms] returns `true`. */
    data object Granted : ExactAlarmsState()

    /**
     * [android.app.AlarmManager.canScheduleExactAlarms] returns `false`.
     * L'app fallback en INEXACT (`setAndAllowWhileIdle` ~9 min Doze).
     */
    data object DeniedDegraded : ExactAlarmsState()
}
