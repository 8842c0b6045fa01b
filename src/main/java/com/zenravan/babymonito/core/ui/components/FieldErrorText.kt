package com.zenravan.babymonito.core.ui.components

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Mensagem de validação de campo exibida logo abaixo do campo, em
 * [MaterialTheme.colorScheme.error].
 *
 * O `start = 16.dp` recua o erro em relação à margem do conteúdo da seção.
 */
@Composable
fun FieldErrorText(
    @StringRes errRes: Int,
    modifier: Modifier = Modifier,
) {
    // errRes must resolve to a string resource. The start padding comes after the caller's
    // modifier, so it adds to any padding the caller sets.
    Text(
        text = stringResource(id = errRes),
        modifier = modifier.padding(start = 16.dp),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodySmall,
    )
}
