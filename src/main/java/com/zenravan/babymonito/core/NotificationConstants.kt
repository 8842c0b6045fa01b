package com.zenravan.babymonito.core

/**
 * Centralise les IDs Android (notifications, channels, request codes) pour
 * éviter les collisions silencieuses et fournir un point de bump unique.
 *
 * Plages utilisées :
 *   IDs notifications   : 3000, 5000
 *   Request codes       : 4000–4099
 */
object NotificationConstants {

    // ---------------------------------------------------------------------------
    // Notification IDs
    // ---------------------------------------------------------------------------

    /** Notification Daily Care : une ID unique pour une notification unique
     *  au lieu d'une pile. */
    const val NOTIF_ID_CARE_DAILY: Int = 3000

    /** Notification du chronomètre Feeding Chrono. */
    const val NOTIF_ID_FEEDING_CHRONO_ACTIVE: Int = 5000

    // ---------------------------------------------------------------------------
    // PendingIntent Request Codes
    // ---------------------------------------------------------------------------

    /** Request code pour l'intent d'ouverture de l'app depuis la
     *  notification Daily Care. */
    const val RC_OPEN_APP_CARE_DAILY: Int = 4000

    /** Request code pour l'intent d'ouverture de l'app depuis la notification Feeding Chrono. */
    const val RC_FEEDING_CHRONO_OPEN_APP: Int = 4003

    /** Request code action PAUSE Feeding Chrono. */
    const val RC_FEEDING_CHRONO_PAUSE: Int = 4004

    /** Request code action REPRENDRE Feeding Chrono. */
    const val RC_FEEDING_CHRONO_RESUME: Int = 4005

    /** Request code action changer de Sein via notification Feeding Chrono. */
    const val RC_FEEDING_CHRONO_CHANGE_SEIN: Int = 4006

    // ---------------------------------------------------------------------------
    // Channel IDs
    // ---------------------------------------------------------------------------

    /** Canal Notifications Daily Care. */
    const val CHANNEL_DAILY_CARE: String = "channel_daily_care"

    /** Canal Feeding Chrono. */
    const val CHANNEL_FEEDING_CHRONO_ACTIVE: String = "channel_feeding_chrono_active"

    /** Liste des IDs de canaux actifs. */
    val allChannelIds: Set<String> = setOf(
        CHANNEL_DAILY_CARE,
    )

    // ---------------------------------------------------------------------------
    // Notification Intent Extras — clés pour le deeplink vers un tab spécifique
    // ---------------------------------------------------------------------------

    /** Extra String clé `extras.putExtra(EXTRA_TARGET_TAB, TARGET_TAB_*)`. */
    const val EXTRA_TARGET_TAB = "extra_target_tab"
    /**
     * Intent extra keys are plain strings; the sender and the reading side must share these
     * constants, or the extra reads back as absent.
     */
    const val EXTRA_CHANNEL_ID = "extra_channel_id"

    /**
     * Values for EXTRA_TARGET_TAB, one per tab reachable from a notification. Changing a value
     * here changes what every sender puts in the intent.
     */
    const val TARGET_TAB_DAILY_CARE = "daily_care"
    const val TARGET_TAB_FEEDING_CHRONO = "feeding_chrono"

    // ---------------------------------------------------------------------------
    // Intent Actions (BroadcastReceiver dispatch)
    // ---------------------------------------------------------------------------

    const val ACTION_CARE_REMINDER = "com.zenravan.babymonito.CARE_REMINDER"

    /**
     * Actions carry the package prefix so they do not clash with other apps' broadcast actions.
     */
    const val ACTION_FEEDING_CHRONO_PAUSE = "com.zenravan.babymonito.FEEDING_CHRONO_PAUSE"
    /**
     * Each button has its own action and request code (4004–4006). This keeps the system from
     * treating two button PendingIntents as the same one.
     */
    const val ACTION_FEEDING_CHRONO_RESUME = "com.zenravan.babymonito.FEEDING_CHRONO_RESUME"
    /**
     * A shared pair would let one button replace another's intent and fire the wrong command.
     */
    const val ACTION_FEEDING_CHRONO_CHANGE_SEIN = "com.zenravan.babymonito.FEEDING_CHRONO_CHANGE_SEIN"

    /** Slot logique Daily Care : une notification agrégée couvre tous les soins actifs de la journée. */
    const val CARE_SLOT_KEY_DAILY = "daily"

    // ---------------------------------------------------------------------------
    // Stale session zombie guard
    // ---------------------------------------------------------------------------

    /**
     * Seuil d'âge au-delà duquel une session persistée est considérée comme
     * zombie (oubli utilisateur de Stop).
     *
     * 3h = 10 800 000 ms.
     */
    const val MAX_SESSION_AGE_BEFORE_STALE_MS: Long = 3L * 60L * 60L * 1_000L

    /**
     * Budget temps pour rejouer l'état au boot (par ex. clear d'une session zombie).
     * Le broadcast receiver Android déclare ANR ~10s ; on cible 8s pour garder une marge.
     */
    const val BOOT_REPLAY_TIMEOUT_MS: Long = 8_000L
}
