/*
 * Function object of type (DiaperType) -> Unit that hands the chosen DiaperType straight to the
 * view model's onEditDiaperTypeSelected.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.diaper.data.DiaperType

internal class OnEditDiaperTypeSelectedReference(
    private val viewModel: HomeViewModel,
) : (DiaperType) -> Unit {
    override fun invoke(diaperType: DiaperType) {
        viewModel.onEditDiaperTypeSelected(diaperType)
    }
}
