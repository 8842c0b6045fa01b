/*
 * Bundles the banner visibility, optional timeline filter, chrono session and dismissed pair into
 * a single HomeViewModel.BannerFilterChronoDismiss value.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.ChronoSession

internal class BannerFilterChronoCombiner {
    suspend operator fun invoke(
        bv: BannerVisibility,
        filter: TimelineFilter?,
        chrono: ChronoSession,
        dismissed: Pair<Long, Long>?,
    ) = HomeViewModel.BannerFilterChronoDismiss(bv, filter, chrono, dismissed)
}
