/*
 * Fills the shared feeding form frame with the manual breast-feeding fields. The view model comes
 * from a factory built with the application object and FeedingFormType.MANUAL. The rows read
 * checkbox, minutes and error values from the frame's state and send changes straight to that view
 * model.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.FieldErrorText
import com.zenravan.babymonito.feature.feeding.data.FeedingFormType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.ui.components.SeinCheckboxRow
import com.zenravan.babymonito.feature.feeding.ui.components.SeinOrder

/**
 * Manual breast feeding entry: checked sides with minutes each, the side given first, date and
 * time.
 */
@Composable
fun FeedingManualScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedingFormViewModel = viewModel(
        factory = FeedingFormViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
            FeedingFormType.MANUAL,
        ),
    ),
) {
    FeedingFormScaffold(
        titleRes = R.string.feeding_manual_screen_title,
        viewModel = viewModel,
        onBack = onBack,
        modifier = modifier,
    ) { state ->
        if (state.suggestedFirstSein != null) {
            // The hint appears whenever suggestedFirstSein is set. Its text takes no arguments, so
            // it does not name the side.
            Text(
                text = stringResource(R.string.feeding_manual_suggested_sein_hint),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // Rows are always drawn GAUCHE then DROITE. Which side came first is shown by the badge,
        // not by position.
        for (sein in listOf(Sein.GAUCHE, Sein.DROITE)) {
            val checked = if (sein == Sein.GAUCHE) state.seinGaucheChecked else state.seinDroiteChecked
            val bothChecked = state.seinGaucheChecked && state.seinDroiteChecked
            // The side given first gets the "1" badge; with both checked the other one gets "2".
            val order = when {
                !checked -> null
                // Examples: with only DROITE checked and seinDebut DROITE, DROITE is FIRST. With
                // both checked and seinDebut GAUCHE, GAUCHE is FIRST and DROITE is SECOND. A
                // single checked side that is not seinDebut gets no badge.
                state.seinDebut == sein -> SeinOrder.FIRST
                bothChecked -> SeinOrder.SECOND
                else -> null
            }
            // Each row gets the minutes, error and duration handler of its own side. The checkbox
            // handler passes the row's Sein along with the new checked value.
            SeinCheckboxRow(
                sein = sein,
                checked = checked,
                order = order,
                dureeMinutes = if (sein == Sein.GAUCHE) state.dureeGaucheMinutes else state.dureeDroiteMinutes,
                dureeError = if (sein == Sein.GAUCHE) state.dureeGaucheError else state.dureeDroiteError,
                onCheckedChange = { viewModel.onSeinChecked(sein, it) },
                onDureeChanged = if (sein == Sein.GAUCHE) viewModel::onDureeGaucheChanged else viewModel::onDureeDroiteChanged,
                enabled = !state.isSaving,
            )
        }
        // One selection error covers the pair and is shown under both rows.
        state.seinSelectionError?.let { FieldErrorText(errRes = it) }
    }
}
