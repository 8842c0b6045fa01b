package com.zenravan.babymonito.feature.settings.ui

import androidx.annotation.StringRes

/**
 * One third-party library's entry in the licenses screen: string resources
 * for the library's name and its license.
 */
internal data class LicenseEntry(
    @param:StringRes val libraryNameRes: Int,
    @param:StringRes val licenseNameRes: Int
)
