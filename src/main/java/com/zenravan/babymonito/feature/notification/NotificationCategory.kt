package com.zenravan.babymonito.feature.notification

/**
 * Catégorie user-toggleable de notification, associée à son canal.
 */
enum class NotificationCategory(val channelId: String) {
    /**
     * This channelId must equal the id built in NotificationChannelsManager, or fromChannelId
     * throws for it.
     */
    DAILY_CARE("channel_daily_care");

    companion object {
        /**
         * Lookup fail-fast channelId -> category. Un `channelId` absent de
         * l'enum est une erreur de code (entrée oubliée ou typo).
         *
         * @throws IllegalStateException si `channelId` ne correspond a aucun
         *   `NotificationCategory`.
         */
        fun fromChannelId(channelId: String): NotificationCategory =
            entries.firstOrNull { it.channelId == channelId }
                ?: error("Unknown channelId: $channelId — add a NotificationCategory entry")
    }
}
