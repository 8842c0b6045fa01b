/*
 * Holds the weight screen's fixed composable lambdas as properties of one object, so each lambda
 * instance is created once when the object initialises and is then shared by every caller. The top
 * bar composes the title lambda inside a transparent Material 3 app bar. The delete and outlier
 * dialog button lambdas use a RowScope receiver, the type a Material 3 button's content slot
 * expects. Every lambda reads its text through stringResource while composing, so the text follows
 * the current configuration.
 */
package com.zenravan.babymonito.feature.weight.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

/**
 * Composable lambdas used by the weight screen's top bar, add button and dialogs.
 */
object ComposableSingletonsWeightScreenKt {
    internal val topBarTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.weight_screen_title))
    }

    /**
     * TopAppBar is experimental Material 3 API, hence the opt-in. The transparent container lets
     * whatever is drawn behind the bar show through.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    internal val topBar: @Composable () -> Unit = {
        TopAppBar(
            title = topBarTitle,
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }

    /**
     * The content description is the label accessibility services announce for the icon.
     */
    internal val addIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.weight_add_cd))
    }

    internal val deleteConfirmTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.weight_history_delete_confirm_title))
    }

    internal val deleteConfirmMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.event_delete_confirm_message))
    }

    /**
     * The RowScope receiver lets this lambda be passed straight as a button's content.
     */
    internal val deleteConfirmButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.event_delete_confirm_yes))
    }

    internal val deleteCancelButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.dialog_cancel))
    }

    internal val outlierDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.weight_outlier_dialog_title))
    }

    internal val outlierDialogMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.weight_outlier_dialog_message))
    }

    internal val outlierDialogOkButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.feeding_dialog_ok))
    }

    internal val outlierDialogDisableButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.weight_outlier_dialog_disable_cta))
    }
}
