/*
 * Pairs a destination route with a label resource id and an icon.
 */
package com.zenravan.babymonito.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

internal data class NavTab(
    val route: NavRoutes,
    val labelRes: Int,
    val icon: ImageVector
)
