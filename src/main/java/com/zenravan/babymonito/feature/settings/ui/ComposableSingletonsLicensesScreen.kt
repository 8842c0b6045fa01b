/*
 * Holds ready-made composable lambdas for the licenses screen: the title text, the back-arrow
 * icon, a scrolling list body and a preview. Each is a val on an object, so each lambda instance
 * is created once and shared by every caller. The list body takes the padding it is handed and
 * draws one row per entry of STATIC_LICENSES through LicenseItem.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsLicensesScreen {
    val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.licenses_title))
    }
    val navigateBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            stringResource(R.string.settings_navigate_back_cd),
        )
    }
    /**
     * Padding comes after fillMaxSize, so the list fills the space while its content stays inside
     * the insets passed in.
     */
    val licensesList: @Composable (PaddingValues) -> Unit =
        { paddingValues ->
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(paddingValues),
            ) {
                // No key is given, so rows are tracked by their position in STATIC_LICENSES.
                items(items = STATIC_LICENSES) {
                    LicenseItem(entry = it)
                }
            }
        }
    /**
     * The back callback is a no-op, so tapping back in the preview does nothing.
     */
    val previewContent: @Composable () -> Unit = {
        LicensesScreen(onNavigateBack = {})
    }
}
