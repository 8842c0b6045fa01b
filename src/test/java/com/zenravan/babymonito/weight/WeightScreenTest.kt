/*
 * Runs the weight tab inside the full MainActivity. A TestWatcher chained outside the compose rule
 * stores a girl born 60 days before now, or a baby with no sex when the test name contains NoSex.
 * For names containing Outlier it also stores two light readings, all before the activity starts.
 * Each test opens the Weight tab and polls, advancing the compose clock, until a text appears,
 * then checks either the outlier indicator and its dialog or the missing-sex placeholder's link to
 * settings. After every test, resetAppDatabase, which the other weight tests also use, closes and
 * forgets the static database instance.
 */
package com.zenravan.babymonito.weight

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.todayUtcMidnight
import com.zenravan.babymonito.feature.weight.ui.WeightViewModel
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerModel
import com.patrykandpatrick.vico.compose.cartesian.data.LineCartesianLayerModel
import com.patrykandpatrick.vico.compose.common.data.ExtraStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The weight jobs from the app's start, with a girl born 60 days ago. */
@RunWith(RobolectricTestRunner::class)
class WeightScreenTest {
    private val day = 86_400_000L
    private val today = todayUtcMidnight()
    private val container get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>().container

    // The baby (and, for the outlier test, two light measurements) is stored before MainActivity
    // starts; the test's name picks the case.
    private val seed = object : TestWatcher() {
        // runBlocking makes the inserts finish before starting returns, so MainActivity never
        // launches on an empty database.
        override fun starting(description: Description) = runBlocking {
            val name = description.methodName
            val id = container.babyRepository.insert(
                BabyEntity(
                    name = "Lea",
                    birthdateMs = System.currentTimeMillis() - 60 * day,
                    sex = if (name.contains("NoSex")) null else BabySex.FEMALE,
                ),
            )
            if (name.contains("Outlier")) {
                // 3000 g five days back and 3100 g two days back, since index i gives 5 - 3i days.
                listOf(3000, 3100).forEachIndexed { i, grams ->
                    container.weightRepository.insert(
                        WeightEntity(babyId = id, measuredAtMs = today - (5 - 3 * i) * day, weightGrams = grams),
                    )
                }
            }
            // Ends the block with Unit, so the runBlocking result, and with it the body of
            // starting, is Unit as the override requires.
            Unit
        }

        override fun finished(description: Description) = resetAppDatabase()
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seed).around(compose)

    private fun openWeightTab() {
        waitFor { compose.onAllNodes(hasText("Weight") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // More than one clickable node may carry the text Weight, and the first one is clicked.
        compose.onAllNodes(hasText("Weight") and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
    }

    // Room answers on its own threads in real time: each poll sleeps a little so those answers
    // can arrive, then lets the main looper and the frame clock (navigation transition) run.
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        Thread.sleep(20)
        compose.mainClock.advanceTimeBy(100)
        compose.waitForIdle()
        condition()
    }

    private fun waitForText(text: String) = waitFor {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun twoMeasurementsUnderP3ShowTheOutlierIndicatorAndItsExplanation() {
        openWeightTab()
        // The outlier indicator shows the label Unusual; tapping it opens the Unusual weight
        // explanation, which OK dismisses.
        waitForText("Unusual")
        compose.onNodeWithText("Unusual").performClick()
        compose.onNodeWithText("Unusual weight").assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Unusual weight").assertDoesNotExist()
    }

    @Test
    fun withNoSexThePlaceholderLeadsToTheSettings() {
        openWeightTab()
        waitForText("Sex not set")
        compose.onNodeWithText("Open settings").performClick()
        compose.waitForIdle()
        // After Open settings, the placeholder is gone and a Settings node exists, which shows
        // that navigation left the weight screen.
        compose.onNodeWithText("Sex not set").assertDoesNotExist()
        compose.onAllNodesWithText("Settings").onFirst().assertExists()
    }
}

/**
 * AppDatabase keeps its instance in a static field that outlives Robolectric's per-test app:
 * closing and clearing it gives the next test's app start a fresh database.
 */
internal fun resetAppDatabase() {
    // INSTANCE is private, so it is made accessible, and static, so get and set take null as the
    // receiver; a null value means no database was opened and nothing needs closing.
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}
