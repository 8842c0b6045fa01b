/*
 * Decides whether to launch the notification permission request: never below API 33 or once
 * granted, always if not yet asked, otherwise only when rationale applies.
 */
package com.zenravan.babymonito.ui.permissions

import android.os.Build

object PermissionDecision {
    fun shouldRequestPostNotifications(
        sdkInt: Int,
        granted: Boolean,
        hasAsked: Boolean,
        shouldShowRationale: Boolean
    ): Boolean {
        if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
            return false
        }
        if (granted) {
            return false
        }
        if (!hasAsked) {
            return true
        }
        return shouldShowRationale
    }
}
