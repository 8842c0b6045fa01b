/*
 * Shows a fixed list of third-party libraries and their license labels in a scrolling screen with
 * a back button in the top bar. STATIC_LICENSES holds pairs of string resource ids. LicensesScreen
 * passes them to a lazy column, which draws each pair through LicenseItem and turns the ids into
 * text only when it composes the row. The preview draws the screen in the light theme with a back
 * action that does nothing.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/**
 * The order here is the order shown on screen. Each libraryNameRes must appear only once because
 * it is the lazy-list key. licenseNameRes repeats across many entries (Apache 2 is used often), so
 * it cannot serve as the key.
 */
internal val STATIC_LICENSES = listOf(
    LicenseEntry(R.string.licenses_lib_androidx, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_compose, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_room, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_kotlin_stdlib, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_coroutines, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_serialization, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_vico, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_lazysodium, R.string.licenses_mpl_2),
    LicenseEntry(R.string.licenses_lib_libsodium, R.string.licenses_isc),
    LicenseEntry(R.string.licenses_lib_jna, R.string.licenses_apache_2_lgpl_2_1),
    LicenseEntry(R.string.licenses_lib_freedroidwarn, R.string.licenses_apache_2),
    LicenseEntry(R.string.licenses_lib_org_json, R.string.licenses_public_domain),
    LicenseEntry(R.string.licenses_lib_desugar, R.string.licenses_gpl_2_classpath),
)

/**
 * Schermata "Licenze" delle impostazioni. Elenca, una per riga:
 * nome libreria e breve dicitura della licenza.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LicensesScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // innerPadding is applied to the LazyColumn so the first rows are not drawn under the top bar.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.licenses_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        // The auto-mirrored arrow flips direction in right-to-left layouts, and
                        // the content description comes from resources so screen readers announce
                        // the back action.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.settings_navigate_back_cd),
                        )
                    }
                },
            )
        },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.padding(innerPadding),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Lazy keys must be unique, so adding a second entry with a library name resource
            // already in the list throws when the list is composed.
            items(STATIC_LICENSES, key = { it.libraryNameRes }) { entry ->
                LicenseItem(entry = entry)
            }
        }
    }
}

/** One row of the licenses list: library name, then its license label. */
@Composable
internal fun LicenseItem(
    entry: LicenseEntry,
    modifier: Modifier = Modifier,
) {
    // A transparent container lets rows show the Scaffold background instead of the ListItem
    // default surface color. The license text trails the name in a smaller, muted style.
    ListItem(
        headlineContent = {
            Text(
                text = stringResource(entry.libraryNameRes),
                style = MaterialTheme.typography.bodyMedium,
            )
        },
        modifier = modifier,
        trailingContent = {
            Text(
                text = stringResource(entry.licenseNameRes),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

/**
 * Only the light theme is previewed, and onNavigateBack is a no-op lambda.
 */
@Preview(name = "Licenze - Light", showBackground = true)
@Composable
private fun LicensesScreenPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        LicensesScreen(onNavigateBack = {})
    }
}
