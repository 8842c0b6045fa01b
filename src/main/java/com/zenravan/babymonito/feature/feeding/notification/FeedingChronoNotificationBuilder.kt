/*
 * Turns one ChronoSession snapshot into the chrono's ongoing notification. The left and right
 * times are computed from the system clock at build time, so the displayed values only move when
 * the caller builds and posts again. Every notification, placeholder included, starts from
 * baseBuilder, which sets the channel, the silent ongoing flags and a tap intent that opens the
 * feeding chrono tab. The action buttons send explicit broadcasts to the receiver, each with its
 * own action string and request code.
 */
package com.zenravan.babymonito.feature.feeding.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Builds the ongoing notification of [FeedingChronoService]: running / paused title, active side,
 * left and right times, pause-or-resume and change-side actions sent to
 * [FeedingChronoActionReceiver], media style bound to the service's media session.
 */
object FeedingChronoNotificationBuilder {

    /**
     * A null mediaSession still produces a media-style notification, just without a session token.
     */
    fun build(ctx: Context, session: ChronoSession, mediaSession: MediaSessionCompat?): Notification {
        val titleRes = if (session.isPaused) {
            R.string.feeding_chrono_notif_title_paused
        } else {
            R.string.feeding_chrono_notif_title_running
        }
        // Any activeSein other than GAUCHE picks the right-side text.
        val activeTextRes = if (session.activeSein == Sein.GAUCHE) {
            R.string.feeding_chrono_notif_content_text_active_gauche
        } else {
            R.string.feeding_chrono_notif_content_text_active_droite
        }
        // The running segment counts toward the active side only.
        val liveMs = session.segmentStartTs
            ?.let { (System.currentTimeMillis() - it).coerceAtLeast(0L) }
            ?: 0L
        // Example: partialGaucheMs 120000 with GAUCHE active and a segment started 30000 ms ago
        // gives gMs 150000, shown as 2:30, while dMs stays at partialDroiteMs. When segmentStartTs
        // is null, liveMs is 0, and a clock that has gone backwards also gives 0 because of the
        // coercion.
        val gMs = session.partialGaucheMs + if (session.activeSein == Sein.GAUCHE) liveMs else 0L
        val dMs = session.partialDroiteMs + if (session.activeSein == Sein.DROITE) liveMs else 0L
        // Reads as left label, left time, a middle dot, then right label and right time, for
        // example "<left> 2:30 · <right> 0:45".
        val subText = ctx.getString(R.string.feeding_chrono_notif_sein_gauche_short) + " " + formatMmSs(gMs) +
            " · " + ctx.getString(R.string.feeding_chrono_notif_sein_droite_short) + " " + formatMmSs(dMs)

        // Index 0 is pause or resume, index 1 is change side; both show in the compact view.
        val toggleAction = if (session.isPaused) {
            // Paused session: a play icon that sends the resume action.
            NotificationCompat.Action(
                android.R.drawable.ic_media_play,
                ctx.getString(R.string.feeding_chrono_notif_action_resume),
                actionPendingIntent(
                    ctx,
                    NotificationConstants.ACTION_FEEDING_CHRONO_RESUME,
                    NotificationConstants.RC_FEEDING_CHRONO_RESUME,
                ),
            )
        } else {
            // Running session: a pause icon that sends the pause action.
            NotificationCompat.Action(
                android.R.drawable.ic_media_pause,
                ctx.getString(R.string.feeding_chrono_notif_action_pause),
                actionPendingIntent(
                    ctx,
                    NotificationConstants.ACTION_FEEDING_CHRONO_PAUSE,
                    NotificationConstants.RC_FEEDING_CHRONO_PAUSE,
                ),
            )
        }
        // Added in both states, so the compact view always has a second button.
        val changeSeinAction = NotificationCompat.Action(
            R.drawable.ic_breastfeeding_24,
            ctx.getString(R.string.feeding_chrono_notif_action_change_sein),
            actionPendingIntent(
                ctx,
                NotificationConstants.ACTION_FEEDING_CHRONO_CHANGE_SEIN,
                NotificationConstants.RC_FEEDING_CHRONO_CHANGE_SEIN,
            ),
        )

        // The indices 0 and 1 refer to the order of the addAction calls below, so the toggle must
        // stay added before the change-side action.
        val style = MediaStyle().setShowActionsInCompactView(0, 1)
        mediaSession?.let { style.setMediaSession(it.sessionToken) }

        return baseBuilder(ctx)
            .setContentTitle(ctx.getString(titleRes))
            .setContentText(ctx.getString(activeTextRes))
            .setSubText(subText)
            .addAction(toggleAction)
            .addAction(changeSeinAction)
            .setStyle(style)
            .build()
    }

    /** Shown by startForeground before the service has observed a session. */
    fun buildPlaceholder(ctx: Context): Notification =
        baseBuilder(ctx)
            .setContentTitle(ctx.getString(R.string.feeding_chrono_notif_title_running))
            .setContentText(ctx.getString(R.string.feeding_chrono_notif_placeholder_text))
            .build()

    /**
     * Ongoing, silent and only-alert-once mean repeated rebuilds for time updates replace the
     * notification without sound or a heads-up. setShowWhen(false) hides the post time, and public
     * visibility shows the full content on the lock screen.
     */
    private fun baseBuilder(ctx: Context): NotificationCompat.Builder =
        NotificationCompat.Builder(ctx, NotificationConstants.CHANNEL_FEEDING_CHRONO_ACTIVE)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ContextCompat.getColor(ctx, R.color.notification_accent))
            .setOngoing(true)
            .setSilent(true)
            .setOnlyAlertOnce(true)
            .setShowWhen(false)
            .setCategory(NotificationCompat.CATEGORY_STOPWATCH)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(openAppPendingIntent(ctx))

    private fun openAppPendingIntent(ctx: Context): PendingIntent {
        val intent = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity forward and clears
            // activities above it, and the extra tells it which tab to show.
            putExtra(NotificationConstants.EXTRA_TARGET_TAB, NotificationConstants.TARGET_TAB_FEEDING_CHRONO)
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code; FLAG_IMMUTABLE keeps the receiving side from changing the intent.
        return PendingIntent.getActivity(
            ctx,
            NotificationConstants.RC_FEEDING_CHRONO_OPEN_APP,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /** Explicit broadcast to [FeedingChronoActionReceiver]; one request code per action. */
    private fun actionPendingIntent(ctx: Context, action: String, requestCode: Int): PendingIntent {
        // The action string tells the receiver what to do; the component and package make the
        // broadcast explicit to this app's receiver.
        val intent = Intent(action).apply {
            component = ComponentName(ctx, FeedingChronoActionReceiver::class.java)
            `package` = ctx.packageName
        }
        return PendingIntent.getBroadcast(
            ctx,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    /**
     * Integer division drops partial seconds and minutes are not wrapped at 60: 150000 ms gives
     * 2:30 and 3723000 ms gives 62:03.
     */
    private fun formatMmSs(ms: Long): String {
        val totalSeconds = ms / 1000L
        return "%d:%02d".format(totalSeconds / 60, totalSeconds % 60)
    }
}
