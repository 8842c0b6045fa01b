/*
 * Holds three fixed composable lambdas: two render WeightSexUnknownPlaceholder with a no-op
 * settings callback, passed by name or by position, and one renders the settings call-to-action
 * text.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenravan.babymonito.R

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsWeightSexUnknownPlaceholder {
    internal val namedArgumentPreview: @Composable () -> Unit =
        {
            WeightSexUnknownPlaceholder(onNavigateToSettings = { })
        }

    /**
     * The RowScope receiver means this lambda can only run where a RowScope is in scope, such as a
     * Row content slot.
     */
    internal val settingsCtaLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.weight_sex_unknown_cta_settings))
        }

    /**
     * Passing the callback positionally relies on onNavigateToSettings being the first parameter
     * of WeightSexUnknownPlaceholder.
     */
    internal val positionalArgumentPreview: @Composable () -> Unit =
        {
            WeightSexUnknownPlaceholder({ })
        }
}
