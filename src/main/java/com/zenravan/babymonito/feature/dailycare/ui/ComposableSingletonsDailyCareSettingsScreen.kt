package com.zenravan.babymonito.feature.dailycare.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R

/*
 * Slot contents of the daily care settings screen. The delete icon takes the theme's error
 * color, unlike the other icons here, which set no tint.
 */

/** Top bar title. */
@Composable
internal fun DailyCareSettingsTitle() {
    Text(text = stringResource(R.string.daily_care_settings_title))
}

/** Back navigation icon. */
@Composable
internal fun BackNavigationIcon() {
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.settings_navigate_back_cd)
    )
}

/** Add button icon. */
@Composable
internal fun AddFabIcon() {
    Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.daily_care_settings_add_cta_cd))
}

/** Supporting text at the end of the list. */
@Composable
internal fun LazyItemScope.ListFooter() {
    Text(
        text = stringResource(R.string.daily_care_settings_supporting),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}

/** Delete icon for custom items. */
@Composable
internal fun DeleteIcon() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = stringResource(R.string.daily_care_settings_delete_custom_cd),
        tint = MaterialTheme.colorScheme.error
    )
}

/** Add dialog title. */
@Composable
internal fun AddDialogTitle() {
    Text(text = stringResource(R.string.daily_care_settings_add_dialog_title))
}

/** Add dialog text field label. */
@Composable
internal fun AddDialogLabel() {
    Text(text = stringResource(R.string.daily_care_settings_add_dialog_label))
}

/** Add dialog confirm button label. */
@Composable
internal fun RowScope.ConfirmButtonText() {
    Text(text = stringResource(R.string.daily_care_settings_add_dialog_confirm))
}

/** Add dialog cancel button label. */
@Composable
internal fun RowScope.DismissButtonText() {
    Text(text = stringResource(R.string.dialog_cancel))
}
