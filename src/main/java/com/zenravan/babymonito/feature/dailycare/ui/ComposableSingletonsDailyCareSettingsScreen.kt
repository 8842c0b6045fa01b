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

/**
 * Each composable block here is a val on an object, built once and reused by the daily care
 * settings screen. The delete icon takes the theme's error color, unlike the other icons here,
 * which set no tint. Both preview blocks pass the same arguments: previewState() followed by eight
 * no-op callbacks. The second and third callbacks take two parameters and the rest take one. The
 * order of these positional arguments must follow the parameter order of
 * DailyCareSettingsScreenContent, because lambdas with the same shape would still compile if they
 * were swapped.
 */
object `ComposableSingletons$DailyCareSettingsScreenKt` {
    /** Top bar title. */
    internal val `lambda$_949570609`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.daily_care_settings_title))
    }

    /** Back navigation icon. */
    internal val `lambda$_1300750545`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.settings_navigate_back_cd)
        )
    }

    /** Add button icon. */
    internal val `lambda$2130319640`: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Add, contentDescription = stringResource(R.string.daily_care_settings_add_cta_cd))
    }

    /** Supporting text at the top of the list. */
    internal val `lambda$454082019`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.daily_care_settings_supporting),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
    }

    /** Delete icon for custom items. */
    internal val `lambda$1318366554`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = stringResource(R.string.daily_care_settings_delete_custom_cd),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /** Add dialog title. */
    internal val `lambda$_1402461779`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.daily_care_settings_add_dialog_title))
    }

    /** Add dialog text field label. */
    internal val `lambda$_833458062`: @Composable () -> Unit = {
        Text(text = stringResource(R.string.daily_care_settings_add_dialog_label))
    }

    /** Add dialog confirm button label. */
    internal val `lambda$_836396460`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.daily_care_settings_add_dialog_confirm))
    }

    /** Add dialog cancel button label. */
    internal val `lambda$1955472530`: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.dialog_cancel))
    }

    /** Preview content. */
    internal val `lambda$_805433554`: @Composable () -> Unit = {
        DailyCareSettingsScreenContent(
            previewState(),
            {},
            { _, _ -> },
            { _, _ -> },
            {},
            {},
            {},
            {},
            {}
        )
    }

    /** Preview content. */
    internal val `lambda$1229412570`: @Composable () -> Unit = {
        DailyCareSettingsScreenContent(
            previewState(),
            {},
            { _, _ -> },
            { _, _ -> },
            {},
            {},
            {},
            {},
            {}
        )
    }
}
