package com.zenravan.babymonito.core.ui.components

import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.SelectableDates
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable

import com.zenravan.babymonito.core.ui.rememberContentLocale

/**
 * [DatePickerState] no locale de conteúdo, que restringe as datas elegíveis pelo
 * [selectableDates] recebido, preservando a data válida atual.
 */
@Composable
fun rememberContentDatePickerState(
    initialSelectedDateMillis: Long? = null,
    selectableDates: SelectableDates = DatePickerDefaults.AllDates,
): DatePickerState {
    // This locale is the rememberSaveable key below. When it changes, the saved state is dropped
    // and a new one starts from initialSelectedDateMillis in picker mode. Restoring also uses this
    // current locale, not a saved one.
    val contentLocale = rememberContentLocale()

    // O `remember` do delegate abaixo captura a instância de [selectableDates] apenas na
    // composição inicial. Por isso o `rememberUpdatedState` mantém sempre a referência mais
    // recente sem recriar o delegate, evitando reset da navegação no decorrer da mesma
    // instância do `DatePickerState`.
    val latestSelectableDates = rememberUpdatedState(selectableDates)

    // Delegate estável: as chamadas são feitas apenas no momento da validação de um dia.
    val dateSelectableDates = remember {
        // This object is created once per composition. Both checks read the latest selectableDates
        // through the updated state, so new rules apply without rebuilding the DatePickerState.
        object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                latestSelectableDates.value.isSelectableDate(utcTimeMillis)

            override fun isSelectableYear(year: Int): Boolean =
                latestSelectableDates.value.isSelectableYear(year)
        }
    }

    // Saver que conserva o modo de visualização (calendário/teclado) nas trocas de configuração.
    val datePickerStateSaver = listSaver<DatePickerState, Any?>(
        save = { state ->
            listOf(
                state.selectedDateMillis,
                state.displayedMonthMillis,
                state.displayMode == DisplayMode.Input,
            )
        },
        restore = { saved ->
            DatePickerState(
                locale = contentLocale,
                initialSelectedDateMillis = saved[0] as Long?,
                initialDisplayedMonthMillis = saved[1] as Long?,
                initialDisplayMode = if (
                    saved[2] as Boolean
                ) {
                    // Index 2 holds the Input flag written by save. The list order must match
                    // save, or the casts above fail on restore.
                    DisplayMode.Input
                } else {
                    DisplayMode.Picker
                },
                selectableDates = dateSelectableDates,
            )
        },
    )

    // O `selectedDateMillis` é inicializado apenas uma vez por locale: mudanças posteriores
    // (navegação manual, seleção) não são sobrescritas e nem geram reset de controle.
    return rememberSaveable(contentLocale, saver = datePickerStateSaver) {
        // Inicia no calendário, o modo padrão do M3
        DatePickerState(
            locale = contentLocale,
            initialSelectedDateMillis = initialSelectedDateMillis,
            selectableDates = dateSelectableDates,
        )
    }
}
