/*
 * Holds one composable lambda for the medication destination that renders MedicationScreen; as an
 * object property it is created once and reused on every access.
 */
package com.zenravan.babymonito.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.zenravan.babymonito.feature.medication.ui.MedicationScreen

internal object ComposableSingletons {

    // Content of the medication destination.
    val medicationDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =
        {
            MedicationScreen()
        }
}
