/*
 * Defines the app's navigation destinations as singleton objects under one sealed type, each
 * carrying the route string that identifies it.
 */
package com.zenravan.babymonito.ui.navigation

/**
 * Because the class is sealed, a when over NavRoutes can cover every destination without an else
 * branch.
 */
sealed class NavRoutes(val route: String) {
    data object Onboarding : NavRoutes("onboarding")

    /**
     * This route is a pattern whose placeholder is named by ARG_FROM_ONBOARDING; build fills it
     * in, so build(true) gives data_transfer?from_onboarding=true.
     */
    data object DataTransfer : NavRoutes("data_transfer?from_onboarding={fromOnboarding}") {
        const val ARG_FROM_ONBOARDING = "fromOnboarding"
        /**
         * With the default of false, build() yields data_transfer?from_onboarding=false.
         */
        fun build(fromOnboarding: Boolean = false): String {
            return "data_transfer?from_onboarding=$fromOnboarding"
        }
    }

    data object Home : NavRoutes("home")
    data object FeedingManual : NavRoutes("feeding_manual")
    data object FeedingBottle : NavRoutes("feeding_bottle")
    data object FeedingChrono : NavRoutes("feeding_chrono")
    data object Diaper : NavRoutes("diaper")
    data object Medication : NavRoutes("medication")
    data object Weight : NavRoutes("weight")
    data object DailyCare : NavRoutes("daily_care")
    data object DailyCareSettings : NavRoutes("daily_care_settings")
    data object Settings : NavRoutes("settings")
    data object SettingsLanguage : NavRoutes("settings_language")
    data object SettingsAppearance : NavRoutes("settings_appearance")
    data object SettingsNotifications : NavRoutes("settings_notifications")
    data object SettingsProfile : NavRoutes("settings_profile")
    data object Licenses : NavRoutes("licenses")
    data object About : NavRoutes("about")
}
