package com.zenravan.babymonito.feature.notification

import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.zenravan.babymonito.R

/**
 * Factory centralisée pour les 2 NotificationChannels.
 *
 * Idempotent : NotificationManagerCompat ignore les createChannel redondants.
 *
 * Channels :
 *  - [NotificationCategory.DAILY_CARE] : DEFAULT importance, vibration off, pas de badge.
 *  - `channel_feeding_chrono_active` : chrono allaitement.
 *    IMPORTANCE_DEFAULT, silencieux (setSound(null), vibration off).
 */
object NotificationChannelsManager {

    /** ChannelIds historiques retirés, supprimés à chaque [ensureChannels]. */
    private const val LEGACY_CHANNEL_MEDICATION_ID: String = "channel_medication"

    private const val LEGACY_CHANNEL_PROTOCOLS_ID: String = "channel_protocols"

    /**
     * Idempotent: strings are resolved at call-time ([NotificationManagerCompat.createNotificationChannel]
     * is itself idempotent) so a changed system locale updates the label on the next
     * call. Also deletes the retired medication + protocols channels;
     * `deleteNotificationChannel` on a non-existent channel is a no-op.
     */
    fun ensureChannels(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        // Once a channel exists, Android keeps its importance and sound as set by the user; only
        // name and description update on later calls.
        manager.createNotificationChannel(buildDailyCareChannel(context))
        manager.createNotificationChannel(buildFeedingChronoActiveChannel(context))
        // Deleting a channel also drops the user's settings for it; ids deleted here must not be
        // reused for new channels.
        manager.deleteNotificationChannel(LEGACY_CHANNEL_MEDICATION_ID)
        manager.deleteNotificationChannel(LEGACY_CHANNEL_PROTOCOLS_ID)
    }

    /**
     * The id is written literally and must stay equal to
     * NotificationCategory.DAILY_CARE.channelId.
     */
    private fun buildDailyCareChannel(context: Context): NotificationChannelCompat =
        NotificationChannelCompat.Builder("channel_daily_care", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.daily_care_notification_channel_name))
            .setDescription(context.getString(R.string.daily_care_notification_channel_description))
            .setVibrationEnabled(false)
            .setShowBadge(false)
            .build()

    /**
     * This id has no NotificationCategory entry, so fromChannelId throws for it. Passing null to
     * setSound keeps the channel silent.
     */
    private fun buildFeedingChronoActiveChannel(context: Context): NotificationChannelCompat =
        NotificationChannelCompat.Builder("channel_feeding_chrono_active", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.feeding_chrono_active_channel_name))
            .setDescription(context.getString(R.string.feeding_chrono_active_channel_description))
            .setVibrationEnabled(false)
            .setShowBadge(false)
            .setSound(null, null)
            .build()
}
