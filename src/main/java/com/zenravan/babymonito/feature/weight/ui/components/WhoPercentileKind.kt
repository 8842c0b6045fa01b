package com.zenravan.babymonito.feature.weight.ui.components

/**
 * The five WHO reference percentiles drawn on the weight chart.
 */
enum class WhoPercentileKind {
    P3,
    P15,
    P50,
    P85,
    P97,
}
