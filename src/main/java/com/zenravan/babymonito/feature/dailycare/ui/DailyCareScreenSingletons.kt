/*
 * Keeps the daily care screen's slot contents and two preview bodies as composable lambdas held in
 * object properties. Callers pass these values as slots instead of writing new lambdas inline.
 * Each preview builds a DailyCareUiState from a fixed list of four CareItem values and hands
 * DailyCareScreenContent a lambda that does nothing. In each preview, exactly one item gets true
 * in its fifth argument plus two extra values: an id and a timestamp.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R

/**
 * Each property is assigned once, when the object is initialized, so every read returns the same
 * lambda instance. The preview timestamps are computed again from System.currentTimeMillis() on
 * each composition. For example, 300000 ms is 5 × 60000 ms, or five minutes. Across both lists,
 * sortOrder takes the values 10, 30, 40 and 50 for the same items, whether passed by name or by
 * position.
 */
object DailyCareScreenSingletons {
    /** Top bar title. */
    internal val titleText: @Composable () -> Unit = {
        Text(text = stringResource(R.string.daily_care_title))
    }

    /** Top bar action icon opening the settings. */
    internal val settingsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.MoreVert,
            contentDescription = stringResource(R.string.daily_care_open_settings_cd)
        )
    }

    /** Spacer item at the end of the list. */
    internal val listEndSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.height(16.dp))
    }

    /** Preview content: cord care done five minutes ago. */
    internal val cordCheckedPreview: @Composable () -> Unit = {
        DailyCareScreenContent(
            DailyCareUiState(
                false,
                items = listOf(
                    CareItem(1L, R.string.protocol_vitamine_d, null, false, false, sortOrder = 10),
                    CareItem(3L, R.string.protocol_cordon, null, false, true, 2L, System.currentTimeMillis() - 300000L, 30),
                    CareItem(4L, R.string.protocol_yeux, null, false, false, sortOrder = 40),
                    CareItem(5L, R.string.protocol_mouchage, null, false, false, sortOrder = 50)
                )
            ),
            {}
        )
    }

    /** Preview content: vitamin D done fifteen minutes ago. */
    internal val vitaminDCheckedPreview: @Composable () -> Unit = {
        DailyCareScreenContent(
            DailyCareUiState(
                false,
                items = listOf(
                    CareItem(1L, R.string.protocol_vitamine_d, null, false, true, 1L, System.currentTimeMillis() - 900000L, 10),
                    CareItem(3L, R.string.protocol_cordon, null, false, false, sortOrder = 30),
                    CareItem(4L, R.string.protocol_yeux, null, false, false, sortOrder = 40),
                    CareItem(5L, R.string.protocol_mouchage, null, false, false, sortOrder = 50)
                )
            ),
            {}
        )
    }
}
