/*
 * Checks, under Robolectric, what BabyMonitoTheme hands its content for each ThemeMode. drawn
 * composes the theme in a freshly built ComponentActivity and copies the surface colour,
 * BabyTheme.extraColors and the bodyLarge font family out of the content lambda into a local. It
 * then idles the main looper so that composition has run before the value is read. The second test
 * captures LocalContentColor the same way, and SYSTEM mode is checked both before and after the
 * night qualifier is switched on.
 */
package com.zenravan.babymonito.ui

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.graphics.Color
import com.zenravan.babymonito.ui.theme.BabyExtraColors
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.BabyTheme
import com.zenravan.babymonito.ui.theme.DarkBabyExtraColors
import com.zenravan.babymonito.ui.theme.DarkOnSurface
import com.zenravan.babymonito.ui.theme.DarkSurface
import com.zenravan.babymonito.ui.theme.LightBabyExtraColors
import com.zenravan.babymonito.ui.theme.LightSurfaceTop
import com.zenravan.babymonito.ui.theme.Nunito
import com.zenravan.babymonito.ui.theme.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BabyMonitoThemeTest {

    /** Composes [BabyMonitoTheme] for [mode] and returns the surface, extra colors and body font it provides. */
    private fun drawn(mode: ThemeMode): Triple<Color, BabyExtraColors, Any?> {
        var seen: Triple<Color, BabyExtraColors, Any?>? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            BabyMonitoTheme(themeMode = mode) {
                seen = Triple(
                    MaterialTheme.colorScheme.surface,
                    BabyTheme.extraColors,
                    MaterialTheme.typography.bodyLarge.fontFamily,
                )
            }
        }
        // setContent only schedules composition; without idling the main looper here, seen would
        // still be null and the !! below would throw.
        shadowOf(Looper.getMainLooper()).idle()
        return seen!!
    }

    @Test
    fun themeModePicksLightOrDarkAndSystemFollowsTheNightSetting() {
        assertEquals(Triple(LightSurfaceTop, LightBabyExtraColors, Nunito), drawn(ThemeMode.LIGHT))
        assertEquals(Triple(DarkSurface, DarkBabyExtraColors, Nunito), drawn(ThemeMode.DARK))
        assertEquals(LightSurfaceTop, drawn(ThemeMode.SYSTEM).first)
        // Adds the night qualifier to the current Robolectric configuration, so activities built
        // after this line see night mode: SYSTEM then yields DarkSurface while LIGHT still yields
        // LightSurfaceTop.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(DarkSurface, drawn(ThemeMode.SYSTEM).first)
        assertEquals(LightSurfaceTop, drawn(ThemeMode.LIGHT).first)
    }

    @Test
    fun darkThemeGivesTextOnTheBackgroundTheOnBackgroundColour() {
        var content: Color? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            // Read inside the theme's content, LocalContentColor is the colour that text drawn
            // there would inherit.
            BabyMonitoTheme(themeMode = ThemeMode.DARK) { content = LocalContentColor.current }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DarkOnSurface, content)
    }
}
