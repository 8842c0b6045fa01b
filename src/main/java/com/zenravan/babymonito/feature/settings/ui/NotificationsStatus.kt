package com.zenravan.babymonito.feature.settings.ui

/**
 * Hidden suppresses the section. The other states drive what it shows.
 */
sealed class NotificationsStatus {
    data object Ok : NotificationsStatus()
    data object PostNotificationsDenied : NotificationsStatus()
    data object InexactAlarms : NotificationsStatus()

    /**
     * Stato predefinito finche' lo stato reale non e' noto:
     * la sezione non viene mostrata.
     */
    data object Hidden : NotificationsStatus()
}
