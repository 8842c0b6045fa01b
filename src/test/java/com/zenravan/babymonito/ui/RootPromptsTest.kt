package com.zenravan.babymonito.ui

import com.zenravan.babymonito.core.GoogleWarningPolicy
import com.zenravan.babymonito.ui.permissions.PermissionDecision
import org.junit.Assert.assertEquals
import org.junit.Test

/** The two decisions BabyAppRoot prompts on: POST_NOTIFICATIONS and the verification warning. */
class RootPromptsTest {

    @Test
    fun notificationPromptOnlyFromApi33WhileNotGrantedAndNotRefusedForGood() {
        fun ask(sdk: Int, granted: Boolean, asked: Boolean, rationale: Boolean) =
            PermissionDecision.shouldRequestPostNotifications(sdk, granted, asked, rationale)
        assertEquals(false, ask(32, granted = false, asked = false, rationale = false))
        assertEquals(false, ask(33, granted = true, asked = false, rationale = false))
        assertEquals(true, ask(33, granted = false, asked = false, rationale = false))
        // Asked before: again only while the system still offers a rationale.
        assertEquals(true, ask(35, granted = false, asked = true, rationale = true))
        assertEquals(false, ask(35, granted = false, asked = true, rationale = false))
    }

    @Test
    fun warningShowsForANewVersionOrAfterThirtyDays() {
        val day = 86_400_000L
        val now = 100 * day
        assertEquals(true, GoogleWarningPolicy.shouldShow(7, 6, now, now))
        assertEquals(false, GoogleWarningPolicy.shouldShow(7, 7, now - 30 * day + 1, now))
        assertEquals(true, GoogleWarningPolicy.shouldShow(7, 7, now - 30 * day, now))
        // A last-shown time in the future (clock moved back) shows it rather than hiding it for long.
        assertEquals(true, GoogleWarningPolicy.shouldShow(7, 7, now + day, now))
    }
}
