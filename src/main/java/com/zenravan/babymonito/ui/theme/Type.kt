/*
 * Builds the app's type scale by taking the default Material 3 scale and swapping only the font
 * family in each of its fifteen styles, so sizes, weights and line heights stay at the library
 * defaults. A separate large style serves the chronometer digits.
 */
package com.zenravan.babymonito.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.zenravan.babymonito.R

/** Nunito, from the four weights shipped in res/font. */
val Nunito = FontFamily(
    Font(R.font.nunito_extralight, FontWeight.ExtraLight),
    Font(R.font.nunito_light, FontWeight.Light),
    Font(R.font.nunito_regular, FontWeight.Normal),
    Font(R.font.nunito_semibold, FontWeight.SemiBold),
)

/** The Material 3 type scale, set in Nunito. */
val Typography = Typography().run {
    // Inside run, each argument reads the default style of the same name, so any style left out
    // here would keep the default font family. The family ships only four weights; a style that
    // asks for another weight, such as the Bold of the latest weight row, has no font file of its
    // own.
    copy(
        displayLarge = displayLarge.copy(fontFamily = Nunito),
        displayMedium = displayMedium.copy(fontFamily = Nunito),
        displaySmall = displaySmall.copy(fontFamily = Nunito),
        headlineLarge = headlineLarge.copy(fontFamily = Nunito),
        headlineMedium = headlineMedium.copy(fontFamily = Nunito),
        headlineSmall = headlineSmall.copy(fontFamily = Nunito),
        titleLarge = titleLarge.copy(fontFamily = Nunito),
        titleMedium = titleMedium.copy(fontFamily = Nunito),
        titleSmall = titleSmall.copy(fontFamily = Nunito),
        bodyLarge = bodyLarge.copy(fontFamily = Nunito),
        bodyMedium = bodyMedium.copy(fontFamily = Nunito),
        bodySmall = bodySmall.copy(fontFamily = Nunito),
        labelLarge = labelLarge.copy(fontFamily = Nunito),
        labelMedium = labelMedium.copy(fontFamily = Nunito),
        labelSmall = labelSmall.copy(fontFamily = Nunito),
    )
}

/** The big MM:SS of the feeding chrono; tabular figures keep the digits from shifting. */
val chronoDisplayTextStyle = TextStyle(
    fontFamily = Nunito,
    fontWeight = FontWeight.Light,
    fontSize = 64.sp,
    lineHeight = 72.sp,
    fontFeatureSettings = "tnum",
)
