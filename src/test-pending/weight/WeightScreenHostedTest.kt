package com.zenravan.babymonito.weight

import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.todayUtcMidnight
import com.zenravan.babymonito.feature.weight.ui.WeightScreen
import com.zenravan.babymonito.feature.weight.ui.WeightViewModel
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianLayerModel
import com.patrykandpatrick.vico.compose.cartesian.data.LineCartesianLayerModel
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The weight jobs on WeightScreen hosted alone, with a ViewModel on the container's repositories
 * (for use while MainActivity is out of the build; WeightScreenTest runs the same from the app).
 */
@RunWith(RobolectricTestRunner::class)
class WeightScreenHostedTest {
    private val day = 86_400_000L
    private val today = todayUtcMidnight()
    private val container get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>().container
    private val babies get() = container.babyRepository
    private val weights get() = container.weightRepository
    private val prefs get() = container.userPreferencesRepository
    private var navigated = false

    private val holder = object : ExternalResource() {
        var activity: ComponentActivity? = null
        override fun before() { activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }
    }
    @get:Rule
    val compose = AndroidComposeTestRule(holder, activityProvider = { holder.activity!! })

    private fun start(sex: BabySex?, seeded: List<Int> = emptyList()): WeightViewModel {
        runBlocking {
            val id = babies.insert(BabyEntity(name = "Lea", birthdateMs = System.currentTimeMillis() - 60 * day, sex = sex))
            seeded.forEachIndexed { i, g -> weights.insert(WeightEntity(babyId = id, measuredAtMs = today - (5 - 3 * i) * day, weightGrams = g)) }
        }
        val vm = WeightViewModel(babies, weights, prefs)
        compose.setContent { WeightScreen(onNavigateToSettings = { navigated = true }, viewModel = vm) }
        compose.waitForIdle()
        return vm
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
        val vm = start(BabySex.FEMALE)
        compose.onNode(hasContentDescription("Add a weight") and hasClickAction()).performClick()
        enterWeight("3800")
        compose.onNodeWithText("Save").performClick()
        waitForText("3.80 kg")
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
        compose.onNode(hasContentDescription("Weight chart: 2 measurements", substring = true)).assertExists()
        val field = CartesianChartModelProducer::class.java.getDeclaredField("lastPartials").apply { isAccessible = true }
        val partial = (field.get(vm.chartProducer) as List<*>).first() as CartesianLayerModel.Partial
        val series = (partial.complete() as LineCartesianLayerModel).series
        assertEquals(6, series.size)
        assertEquals(listOf(4600.0, 3800.0), series.last().map { it.y })
        // The WHO curves come first, in OMS_SERIES_ORDER (P3, P97, P15, P85, P50), one point per
        // week at x = days: girls' week 8 row at x = 56.
        assertEquals(
            listOf(3893.0, 6370.0, 4358.0, 5716.0, 4996.0),
            series.take(5).map { curve -> curve.first { it.x == 56.0 }.y },
        )

        compose.onNodeWithText("4.60 kg").performClick()
        compose.onNodeWithText("Edit weight").assertExists()
        enterWeight("4700")
        compose.onNodeWithText("Save").performClick()
        waitForText("4.70 kg")
        compose.onNodeWithText("4.60 kg").assertDoesNotExist()

        compose.onNode(hasContentDescription("Add a weight") and hasClickAction()).performClick()
        for (grams in listOf("0", "60000")) {
            enterWeight(grams)
            compose.onNodeWithText("Save").performClick()
            compose.onNodeWithText("Enter a weight between 1 and 50000 g").assertExists()
        }
        compose.onNodeWithText("Cancel").performClick()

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
        start(BabySex.FEMALE, listOf(3000, 3100))
        waitForText("Unusual")
        compose.onNodeWithText("Unusual").performClick()
        compose.onNodeWithText("Unusual weight").assertExists()
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Unusual weight").assertDoesNotExist()
    }

    @Test
    fun withNoSexThePlaceholderLeadsToTheSettings() {
        start(null)
        waitForText("Sex not set")
        compose.onNodeWithText("Open settings").performClick()
        assertTrue(navigated)
    }
}
