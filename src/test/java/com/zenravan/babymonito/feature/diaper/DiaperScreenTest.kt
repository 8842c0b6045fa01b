/*
 * Launches MainActivity with an active baby and preferences already set, then walks FAB, Diaper,
 * Both, urine 2, stool 1 and Save until Home shows "Urine and stool". The new row is found by
 * subtracting the rows that existed before launch, and its type and quantities are then checked.
 */
package com.zenravan.babymonito.feature.diaper

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.TestClock
import com.zenravan.babymonito.feature.feeding.activeBabyWithoutSession
import com.zenravan.babymonito.feature.feeding.app
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The diaper form from the app's start: FAB, Diaper, both with urine 2 and stool 1, save, Home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class DiaperScreenTest {

    /**
     * An empty rule, because ActivityScenario launches the activity.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits up to 5 s for at least one matching node.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun bothChangeSavedFromTheFabShowsOnHome() {
        val babyId = activeBabyWithoutSession(TestClock())
        runBlocking {
            // Set before launch: the disclaimer is marked seen and the warning is recorded as
            // shown at the current time.
            app().container.userPreferencesRepository.setDisclaimerSeen(true)
            app().container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
        }
        // Rows from earlier tests, which the database keeps, subtracted from the result below.
        val before = runBlocking { app().container.diaperRepository.observeForBaby(babyId).first() }
        // use closes the scenario after the last wait.
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasContentDescription("Add an entry"))
            compose.onNodeWithContentDescription("Add an entry").performClick()
            waitFor(hasText("Diaper"))
            compose.onNodeWithText("Diaper").performClick()
            waitFor(hasText("Both"))
            compose.onNodeWithText("Both").performClick()
            // Quantity buttons are found by their "n of 3" content descriptions.
            compose.onNodeWithContentDescription("Urine quantity 2 of 3").performClick()
            compose.onNodeWithContentDescription("Stool quantity 1 of 3").performClick()
            compose.onNodeWithText("Save").performClick()
            waitFor(hasText("Urine and stool"))
        }
        // List minus set leaves only the row this test saved.
        val saved = runBlocking { app().container.diaperRepository.observeForBaby(babyId).first() } - before.toSet()
        assertEquals(DiaperType.BOTH, saved.single().type)
        assertEquals(2, saved.single().urineQuantity)
        assertEquals(1, saved.single().stoolQuantity)
    }
}
