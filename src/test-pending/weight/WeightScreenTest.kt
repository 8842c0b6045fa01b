package com.zenravan.babymonito.weight

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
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
                listOf(3000, 3100).forEachIndexed { i, grams ->
                    container.weightRepository.insert(
                        WeightEntity(babyId = id, measuredAtMs = today - (5 - 3 * i) * day, weightGrams = grams),
                    )
                }
            }
            Unit
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(seed).around(compose)

    private fun openWeightTab() {
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("Weight") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onAllNodes(hasText("Weight") and hasClickAction()).onFirst().performClick()
        compose.waitForIdle()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun enterWeight(grams: String) {
        val field = compose.onNode(hasSetTextAction() and hasText("Weight (g)"))
        field.performTextClearance()
        field.performTextInput(grams)
    }

    @Test
    fun addEditRejectAndDeleteMeasurements() {
        openWeightTab()
        // 3,800 g today.
        compose.onNode(hasContentDescription("Add a weight") and hasClickAction()).performClick()
        enterWeight("3800")
        compose.onNodeWithText("Save").performClick()
        waitForText("3.80 kg")
        // 4,600 g a week ago, picked in the date picker.
        val weekAgo = LocalDate.now(ZoneOffset.UTC).minusDays(7)
        compose.onNode(hasContentDescription("Add a weight") and hasClickAction()).performClick()
        enterWeight("4600")
        compose.onNodeWithContentDescription("Select a date").performClick()
        if (weekAgo.month != LocalDate.now(ZoneOffset.UTC).month) {
            compose.onNodeWithContentDescription("previous month", substring = true).performClick()
        }
        compose.onNodeWithText(weekAgo.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.ENGLISH)), substring = true)
            .performClick()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Save").performClick()
        waitForText("4.60 kg")
        compose.onNodeWithText("3.80 kg").assertExists()

        // The chart: five WHO curves, then the baby's series in date order.
        val chartCd = compose.onNode(hasContentDescription("Weight chart: 2 measurements", substring = true))
        chartCd.assertExists()
        val series = chartSeries()
        assertEquals(6, series.size)
        assertEquals(listOf(4600.0, 3800.0), series.last().map { it.y })
        // The WHO curves come first, in OMS_SERIES_ORDER (P3, P97, P15, P85, P50), one point per
        // week at x = days: girls' week 8 row at x = 56.
        assertEquals(
            listOf(3893.0, 6370.0, 4358.0, 5716.0, 4996.0),
            series.take(5).map { curve -> curve.first { it.x == 56.0 }.y },
        )

        // Edit 4,600 g to 4,700 g.
        compose.onNodeWithText("4.60 kg").performClick()
        compose.onNodeWithText("Edit weight").assertExists()
        enterWeight("4700")
        compose.onNodeWithText("Save").performClick()
        waitForText("4.70 kg")
        compose.onNodeWithText("4.60 kg").assertDoesNotExist()

        // 0 g and 60,000 g are refused with the field error.
        compose.onNode(hasContentDescription("Add a weight") and hasClickAction()).performClick()
        for (grams in listOf("0", "60000")) {
            enterWeight(grams)
            compose.onNodeWithText("Save").performClick()
            compose.onNodeWithText("Enter a weight between 1 and 50000 g").assertExists()
        }
        compose.onNodeWithText("Cancel").performClick()

        // Delete asks first, then removes the row.
        val row = compose.onNodeWithText("3.80 kg")
        val delete = row.fetchSemanticsNode().config[SemanticsActions.CustomActions].first { it.label == "Delete" }
        compose.runOnIdle { delete.action() }
        compose.onNodeWithText("Delete this weight?").assertExists()
        compose.onNodeWithText("3.80 kg").assertExists()
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithText("3.80 kg").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("4.70 kg").assertExists()
    }

    @Test
    fun twoMeasurementsUnderP3ShowTheOutlierIndicatorAndItsExplanation() {
        openWeightTab()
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
        compose.onNodeWithText("Sex not set").assertDoesNotExist()
        compose.onAllNodesWithText("Settings").onFirst().assertExists()
    }

    /** The series the screen's ViewModel hands to Vico, read through the same container. */
    private fun chartSeries(): List<List<LineCartesianLayerModel.Entry>> {
        val vm = WeightViewModel(container.babyRepository, container.weightRepository, container.userPreferencesRepository)
        val field = CartesianChartModelProducer::class.java.getDeclaredField("lastPartials").apply { isAccessible = true }
        var partials: List<*>? = null
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper()
            partials = field.get(vm.chartProducer) as List<*>?
            partials?.isNotEmpty() == true
        }
        val model = (partials!!.first() as CartesianLayerModel.Partial).complete(ExtraStore.Empty)
        return (model as LineCartesianLayerModel).series
    }
}
