package com.zenravan.babymonito.feature.home.ui

import android.app.Notification
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoService

/**
 * Démarre [FeedingChronoService] au premier plan avec un type de service explicite.
 */
internal object HomeScreenForegroundHelper {
    /**
     * The three-argument startForeground needs API 29; the type must match one the service
     * declares.
     */
    fun startServiceForeground(
        service: FeedingChronoService,
        id: Int,
        notification: Notification,
        foregroundServiceType: Int,
    ) {
        service.startForeground(id, notification, foregroundServiceType)
    }
}
