package com.zenravan.babymonito.feature.notification

/**
 * Stratégie runtime d'alarm exacte.
 *
 * Distinct de [ExactAlarmsState] : ce type mappe directement la décision
 * `EXACT` vs `INEXACT` que [NotificationSchedulerAlarm] prend avec l'API
 * `AlarmManager.setExact()` vs `setAndAllowWhileIdle()`. [ExactAlarmsState]
 * capture en plus les cas `NotApplicable` (apiSdk < 31) et `DeniedDegraded`
 * pour permettre à l'UI d'afficher le statut permission indépendamment du
 * statut alarm strategy effectif.
 *
 * Le mapping se fait côté scheduleur via :
 *  - [ExactStrategy.EXACT] → `alarmManager.setExact(...)`
 *  - [ExactStrategy.INEXACT] → `alarmManager.setAndAllowWhileIdle(...)`
 */
sealed class ExactStrategy {
    /**
     * Chosen below API 31 or when exact alarms are allowed; the scheduler then calls setExact.
     */
    data object EXACT : ExactStrategy()
    /**
     * Only on API 31+ with exact alarms denied; delivery may be delayed in Doze.
     */
    data object INEXACT : ExactStrategy()
}
