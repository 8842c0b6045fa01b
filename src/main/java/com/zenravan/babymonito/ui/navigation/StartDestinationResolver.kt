/*
 * Picks the first route: home when a baby is active, otherwise onboarding.
 */
package com.zenravan.babymonito.ui.navigation

fun resolveStartDestination(hasActiveBaby: Boolean): String {
    return if (hasActiveBaby) NavRoutes.Home.route else NavRoutes.Onboarding.route
}
