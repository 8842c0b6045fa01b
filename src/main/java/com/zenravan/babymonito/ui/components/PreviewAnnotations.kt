/*
 * Bundles preview settings into reusable annotations, so a composable gets a phone, tablet or
 * light-and-dark preview from a single annotation.
 */
package com.zenravan.babymonito.ui.components

import android.content.res.Configuration
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/** Phone preview, light. */
@Preview(name = "Phone - Light", device = Devices.PHONE, showBackground = true)
annotation class PreviewPhoneLight

/** Phone preview, dark. */
@Preview(
    name = "Phone - Dark",
    device = Devices.PHONE,
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
/**
 * The type bits are OR-ed in with the night flag because uiMode replaces the whole mode value, not
 * just its night part.
 */
annotation class PreviewPhoneDark

/** Tablet preview, light. */
@Preview(name = "Tablet - Light", device = Devices.TABLET, showBackground = true)
annotation class PreviewTabletLight

/** Tablet preview, dark. */
@Preview(
    name = "Tablet - Dark",
    device = Devices.TABLET,
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
annotation class PreviewTabletDark

/** The same preview in light and dark. */
@Preview(name = "Light", showBackground = true)
@Preview(
    name = "Dark",
    showBackground = true,
    uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL,
)
/**
 * With two Preview annotations and no device set, every composable marked with this is rendered
 * twice on the default device.
 */
annotation class DayNightPreviews
