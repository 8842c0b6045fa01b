/*
 * A two-state sealed type saying whether a banner is visible or hidden.
 */
package com.zenravan.babymonito.feature.home.ui

sealed class BannerVisibility {
    data object Visible : BannerVisibility()
    data object Hidden : BannerVisibility()
}
