package com.zenravan.babymonito.feature.weight.data

import com.zenravan.babymonito.feature.baby.data.BabySex

/**
 * Selects the percentile curves for [sex].
 */
fun WhoData.forSex(sex: BabySex): List<PercentilePoint> = when (sex) {
    // Exhaustive over BabySex, so adding a value stops compilation until it is mapped here.
    BabySex.MALE -> boys
    BabySex.FEMALE -> girls
}
