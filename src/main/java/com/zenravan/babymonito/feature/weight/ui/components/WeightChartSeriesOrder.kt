package com.zenravan.babymonito.feature.weight.ui.components

/**
 * The OMS weight-chart series draw order.
 *
 * P3 and P97 (the outer bounds) come first (back), then P15/P85, then P50 (the
 * most prominent, last and on top). `OMS_SERIES_ORDER[0]` is the bottom of the layered stack and
 * `OMS_SERIES_ORDER[4]` is the top.
 */
val OMS_SERIES_ORDER: List<WhoPercentileKind> =
    listOf(
        WhoPercentileKind.P3,
        WhoPercentileKind.P97,
        WhoPercentileKind.P15,
        WhoPercentileKind.P85,
        WhoPercentileKind.P50,
    )
