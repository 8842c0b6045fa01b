/*
 * Launches MainActivity under Robolectric and saves a bottle feeding through the UI only, by
 * finding nodes by their text and content descriptions. The preferences are stored before launch
 * so that the app opens on Home and not on the disclaimer. The feedings present before the run are
 * subtracted afterwards, so the check sees only the row this test added.
 */
package com.zenravan.babymonito.feature.feeding

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The bottle form from the app's start: FAB, Bottle, no volume refused, 120 ml saved, Home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class FeedingScreenTest {

    /**
     * The rule is empty because ActivityScenario starts the activity itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls the semantics tree for up to 5,000 ms and fails the test if no node matches by then.
     */
    private fun waitFor(matcher: SemanticsMatcher) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun bottleOf120MlSavedFromTheFabShowsOnHome() {
        val babyId = activeBabyWithoutSession(TestClock())
        runBlocking {
            // These preferences must be written before launch, because the first screen depends on
            // them.
            app().container.userPreferencesRepository.setDisclaimerSeen(true)
            app().container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
        }
        // The database outlives a test, so the feedings already present are recorded here.
        val before = runBlocking { app().container.feedingRepository.observeForBaby(babyId).first() }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor(hasContentDescription("Add an entry"))
            compose.onNodeWithContentDescription("Add an entry").performClick()
            waitFor(hasText("Bottle"))
            compose.onNodeWithText("Bottle").performClick()
            waitFor(hasText("Save"))
            // Saving while the volume is empty must show the volume error first.
            compose.onNodeWithText("Save").performClick()
            waitFor(hasText("Enter a volume"))
            // onNode requires exactly one match, so this also asserts that the bottle form has a
            // single text field.
            compose.onNode(hasSetTextAction()).performTextInput("120")
            compose.onNodeWithText("Save").performClick()
            // After the save the app returns to Home, whose timeline shows the new volume.
            waitFor(hasText("120 ml", substring = true))
        }
        // Subtracting the earlier set leaves only the row this test saved.
        val saved = runBlocking { app().container.feedingRepository.observeForBaby(babyId).first() } - before.toSet()
        assertEquals(FeedingType.BOTTLE, saved.single().type)
        assertEquals(120, saved.single().volumeMl)
    }
}
