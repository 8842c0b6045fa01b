/*
 * Shows the settings hub as a scrolling list of seven rows inside a transparent Scaffold. Each row
 * is a SettingsEntry that takes an icon and three string resources and calls one navigation
 * callback. The screen keeps no state: the back arrow and every row only invoke the lambdas passed
 * in, so where each row leads is decided by the caller. Rows appear on screen in the order they
 * are called in the column.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.ImportExport
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material.icons.outlined.Translate
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview

import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme

/**
 * The settings hub: one row per settings route. Each row shows a title and a subtitle, and
 * announces its action label to screen readers.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    onProfile: () -> Unit,
    onAppearance: () -> Unit,
    onLanguage: () -> Unit,
    onNotifications: () -> Unit,
    onDailyCare: () -> Unit,
    onDataTransferImport: () -> Unit,
    onAbout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The AutoMirrored arrow is flipped in right-to-left layouts, and its
                        // content description names the back action for screen readers.
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.settings_navigate_back_cd),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        // Transparent so the organic background drawn behind the app shows through.
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
        ) {
            // Each call passes the title, subtitle and action-label resources in the order
            // SettingsEntry expects; since all three are plain Ints, swapping two ids still
            // compiles but shows the wrong text.
            SettingsEntry(Icons.Outlined.Person, R.string.settings_profile_title, R.string.settings_profile_subtitle, R.string.settings_profile_a11y, onProfile)
            SettingsEntry(Icons.Outlined.Palette, R.string.settings_appearance_title, R.string.settings_appearance_subtitle, R.string.settings_appearance_a11y, onAppearance)
            SettingsEntry(Icons.Outlined.Translate, R.string.settings_language_title, R.string.settings_language_subtitle, R.string.settings_language_a11y, onLanguage)
            SettingsEntry(Icons.Outlined.Notifications, R.string.settings_notifications_title, R.string.settings_notifications_subtitle, R.string.settings_notifications_a11y, onNotifications)
            // This row takes its title from daily_care_title, while its subtitle and action label
            // come from the care-shortcut strings.
            SettingsEntry(Icons.Outlined.Spa, R.string.daily_care_title, R.string.settings_care_shortcut_subtitle, R.string.settings_care_shortcut_a11y, onDailyCare)
            SettingsEntry(Icons.Outlined.ImportExport, R.string.settings_my_data, R.string.settings_my_data_subtitle, R.string.settings_my_data_a11y, onDataTransferImport)
            SettingsEntry(Icons.Outlined.Info, R.string.settings_about, R.string.settings_about_subtitle, R.string.settings_about_a11y, onAbout)
        }
    }
}

/** One hub row; the whole row is the touch target and its click label is [a11yRes]. */
@Composable
private fun SettingsEntry(
    icon: ImageVector,
    @StringRes titleRes: Int,
    @StringRes subtitleRes: Int,
    @StringRes a11yRes: Int,
    onClick: () -> Unit,
) {
    // The icon has a null content description because the title text already names the row.
    // onClickLabel is read out by screen readers as the description of the click action.
    ListItem(
        headlineContent = { Text(stringResource(titleRes)) },
        modifier = Modifier.clickable(
            onClickLabel = stringResource(a11yRes),
            role = Role.Button,
            onClick = onClick,
        ),
        supportingContent = { Text(stringResource(subtitleRes)) },
        leadingContent = { Icon(imageVector = icon, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}

@Preview(showBackground = true)
@Composable
private fun SettingsScreenPreview() {
    BabyMonitoTheme {
        // Every callback is a no-op, so the preview shows only layout and texts.
        SettingsScreen(
            onBack = {},
            onProfile = {},
            onAppearance = {},
            onLanguage = {},
            onNotifications = {},
            onDailyCare = {},
            onDataTransferImport = {},
            onAbout = {},
        )
    }
}
