/*
 * Holds fixed composable lambdas for the medication screen's title bar, add-button icon and
 * delete-confirmation dialog. Each is built once as a property of the object and reused, rather
 * than recreated on every recomposition. Every lambda only reads a string resource, so it captures
 * no state. The two RowScope lambdas fit slots whose content is laid out in a row, such as button
 * content.
 */
package com.zenravan.babymonito.feature.medication.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

@Suppress("MaxLineLength")
internal object ComposableSingletonsMedicationScreen {
    val titleText: @Composable (() -> Unit) = @Composable {
        Text(stringResource(R.string.medication_screen_title))
    }
    /**
     * The transparent container lets whatever is drawn behind the screen show through the bar, and
     * the title reuses titleText.
     */
    val topBar: @Composable (() -> Unit) = @Composable {
        TopAppBar(
            title = titleText,
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
        )
    }
    val addIcon: @Composable (() -> Unit) = @Composable {
        Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.medication_fab_add_cd))
    }
    val deleteConfirmCta: @Composable (RowScope.() -> Unit) = @Composable {
        Text(stringResource(R.string.medication_note_delete_confirm_cta))
    }
    val cancelCta: @Composable (RowScope.() -> Unit) = @Composable {
        Text(stringResource(R.string.medication_note_cancel_cta))
    }
    val deleteConfirmTitle: @Composable (() -> Unit) = @Composable {
        Text(stringResource(R.string.medication_delete_confirm_title))
    }
    val deleteConfirmMessage: @Composable (() -> Unit) = @Composable {
        Text(
            stringResource(R.string.medication_delete_confirm_message),
        )
    }
}
