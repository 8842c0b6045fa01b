/*
 * Accepts only care kinds marked custom whose label is neither null, empty nor whitespace only.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity

private object CustomLabelPredicate : Function1<CareKindEntity, Boolean> {
    override fun invoke(it: CareKindEntity): Boolean = it.isCustom && !it.customLabel.isNullOrBlank()
}
