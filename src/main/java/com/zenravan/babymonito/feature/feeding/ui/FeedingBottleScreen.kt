/*
 * Shows the bottle feeding form by passing a view model created for FeedingFormType.BOTTLE to
 * FeedingFormScaffold and supplying only the volume field as its slot content. The scaffold passes
 * the current state into the slot, so the field's text, error and enabled flag follow the view
 * model, and each edit goes back through onVolumeMlChanged.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.FeedingFormType

/** Bottle feeding entry: volume in ml, date and time. */
@Composable
fun FeedingBottleScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedingFormViewModel = viewModel(
        factory = FeedingFormViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
            FeedingFormType.BOTTLE,
        ),
    ),
) {
    // The number keyboard is only an input hint, so any text can still reach onVolumeMlChanged.
    // The supporting text lambda is null when there is no volumeError, so no supporting line is
    // shown, and isError is derived from the same field so both always agree.
    FeedingFormScaffold(
        titleRes = R.string.feeding_bottle_screen_title,
        viewModel = viewModel,
        onBack = onBack,
        modifier = modifier,
    ) { state ->
        OutlinedTextField(
            value = state.volumeMl,
            onValueChange = viewModel::onVolumeMlChanged,
            label = { Text(stringResource(R.string.feeding_form_volume_label)) },
            placeholder = { Text(stringResource(R.string.feeding_form_volume_placeholder)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            isError = state.volumeError != null,
            supportingText = state.volumeError?.let { { Text(stringResource(it)) } },
            enabled = !state.isSaving,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
