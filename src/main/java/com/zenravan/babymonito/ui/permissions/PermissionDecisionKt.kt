@file:JvmName("PermissionDecisionKt")

package com.zenravan.babymonito.ui.permissions

import android.os.Build
import com.zenravan.babymonito.feature.notification.ExactAlarmsState

/**
 * Computes the [ExactAlarmsState] for the current device.
 *
 * Below API 31 the result is [ExactAlarmsState.NotApplicable]. From API 31 on,
 * a `true` result of [canScheduleSupplier] is [ExactAlarmsState.Granted] and
 * `false` is [ExactAlarmsState.DeniedDegraded].
 *
 * The check is passed in as a lambda so the function can be tested without an
 * `AlarmManager` — pass `{ true }` / `{ false }` to cover both branches.
 */
fun computeExactAlarmsState(
    sdkInt: Int,
    canScheduleSupplier: () -> Boolean
): ExactAlarmsState =
    if (sdkInt < Build.VERSION_CODES.S) {
        ExactAlarmsState.NotApplicable
    } else if (canScheduleSupplier()) {
        ExactAlarmsState.Granted
    } else {
        ExactAlarmsState.DeniedDegraded
    }

/**
 * The exact-alarm nudge is shown only when exact alarms are in the degraded state,
 * notifications are enabled, and the daily care category is also enabled.
 */
fun shouldShowExactAlarmNudge(
    state: ExactAlarmsState,
    notificationsEnabled: Boolean,
    dailyCareCategoryEnabled: Boolean
): Boolean {
    // All three must hold: DeniedDegraded with daily care off gives false, and so does Granted
    // with everything on.
    return state == ExactAlarmsState.DeniedDegraded &&
        notificationsEnabled &&
        dailyCareCategoryEnabled
}
