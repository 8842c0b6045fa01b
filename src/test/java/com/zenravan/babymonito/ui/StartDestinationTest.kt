/*
 * Checks that resolveStartDestination picks the onboarding route when there is no active baby and
 * the home route once there is one.
 */
package com.zenravan.babymonito.ui

import com.zenravan.babymonito.ui.navigation.NavRoutes
import com.zenravan.babymonito.ui.navigation.resolveStartDestination
import org.junit.Assert.assertEquals
import org.junit.Test

class StartDestinationTest {

    @Test
    fun noBabyStartsAtOnboardingAndABabyAtHome() {
        assertEquals(NavRoutes.Onboarding.route, resolveStartDestination(hasActiveBaby = false))
        assertEquals(NavRoutes.Home.route, resolveStartDestination(hasActiveBaby = true))
    }
}
