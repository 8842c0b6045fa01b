/*
 * Starts MainActivity through ActivityScenario and checks what the app shows first. With no baby
 * it shows onboarding. Once a baby and the two start-up flags are stored, it shows Home with its
 * tabs. An intent extra can select the care tab, and the stored theme must appear in the drawn
 * pixels. Tables are cleared before each test, so a baby exists only where storeBaby adds one.
 */
package com.zenravan.babymonito.ui

import android.content.Intent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The app from its start: MainActivity through the manifest's Application. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @get:Rule
    val rule = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    /**
     * Resolves a string resource in the app's current locale, so assertions match the drawn text.
     */
    private fun text(id: Int) = app.getString(id)

    // The database is a process-wide singleton that outlives each test's Application: start empty.
    @Before
    fun freshInstall() = thread { AppDatabase.getInstance(app).clearAllTables() }.join()

    private fun storeBaby() = runBlocking {
        app.container.babyRepository.insert(BabyEntity(name = "Luca", birthdateMs = System.currentTimeMillis() - 86_400_000L))
        // The disclaimer and the verification warning would cover the screen.
        app.container.userPreferencesRepository.setDisclaimerSeen(true)
        app.container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
        ActivityScenario.launch<MainActivity>(intent)

    /**
     * Waits up to 20 seconds for any node showing the resource's text.
     */
    private fun waitForText(id: Int) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text(id)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun freshInstallShowsOnboardingAndABabyShowsHomeWithItsTabs() {
        launch().use {
            waitForText(R.string.onboarding_welcome_title)
            // The tab bar is absent while onboarding is shown.
            rule.onNodeWithText(text(R.string.nav_tab_home)).assertDoesNotExist()
        }
        storeBaby()
        launch().use {
            waitForText(R.string.nav_tab_home)
            rule.onNodeWithText(text(R.string.nav_tab_home)).assertIsSelected()
            rule.onNodeWithText(text(R.string.onboarding_welcome_title)).assertDoesNotExist()
        }
    }

    @Test
    fun targetTabExtraOpensTheCareTab() {
        storeBaby()
        // The launch intent names the care tab through this extra.
        launch(Intent(app, MainActivity::class.java).putExtra("extra_target_tab", "daily_care")).use {
            waitForText(R.string.nav_tab_care)
            // Idling lets the tab selection from the extra settle before it is checked.
            rule.waitForIdle()
            rule.onNodeWithText(text(R.string.nav_tab_care)).assertIsSelected()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun storedThemeIsTheOneDrawn() {
        for ((mode, dark) in listOf(ThemeMode.DARK to true, ThemeMode.LIGHT to false)) {
            // No baby is stored, so each launch shows the welcome screen over the themed
            // background.
            runBlocking { app.container.userPreferencesRepository.setThemeMode(mode) }
            launch().use {
                waitForText(R.string.onboarding_welcome_title)
                // NATIVE graphics mode lets captureToImage render real pixels; the pixel at (2, 2)
                // sits at the top-left corner.
                val corner = rule.onRoot().captureToImage().asAndroidBitmap().getPixel(2, 2)
                // Red channel of the ARGB int: a pixel 0xFF121212 gives 0x12 = 18.
                val red = (corner shr 16) and 0xFF
                // Dark must draw red below 0x40 (64) and light above 0xE0 (224), so each mode is
                // checked against the opposite end of the range.
                assertTrue("$mode drew red=$red", if (dark) red < 0x40 else red > 0xE0)
            }
        }
    }
}
