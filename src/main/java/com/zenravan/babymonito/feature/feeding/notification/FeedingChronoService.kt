package com.zenravan.babymonito.feature.feeding.notification

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.annotation.MainThread
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.AppLocaleContext
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.data.ChronoSession

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Foreground service qui maintient une notification ongoing pour la session de chrono active et
 * publie un [MediaSessionCompat] système.
 *
 *  - La MediaSession expose un bouton lecture/pause : le bouton pause met le chronométrage de la
 *    tétée en pause, le bouton play le relance (via broadcast vers [FeedingChronoActionReceiver]).
 *
 * ### Cycle de vie
 *
 *  1. [start] démarre le service.
 *  2. Le service passe en foreground avec la dernière session connue (ou une notification
 *     provisoire), puis collecte la session active du `ChronoSessionStore`.
 *  3. Tick séparé (1 Hz quand la session n'est pas en pause) qui réactualise la notification.
 *  4. Quand la session devient null ET qu'une session avait déjà été vue, le service arrête la
 *     foreground et se termine. Quand la session devient null AVANT la première observation, on
 *     ignore (race innocente). Si aucune session n'est jamais observée dans la fenêtre bootstrap,
 *     fail-safe arrêt.
 *
 * ### Valeur de retour de onStartCommand
 *
 *  - `onStartCommand` retourne `START_STICKY`, sauf si l'application n'est pas une
 *    [BabyMonitoApplication] (`START_NOT_STICKY`).
 */
public class FeedingChronoService : Service() {

    /**
     * SupervisorJob keeps a failing child from cancelling its siblings. Dispatchers.Main.immediate
     * runs every job on the main thread, so the state fields are only written from there.
     */
    private val serviceScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Contexte localisé selon la locale de l'application ([AppLocaleContext]), rafraîchi dans
     * [onCreate], [onStartCommand] et à chaque émission de session, puis réutilisé par
     * [updateNotification] pour éviter de recréer un wrapper à chaque tick.
     */
    private var localizedContext: Context? = null

    private var observerJob: Job? = null
    private var bootstrapTimeoutJob: Job? = null
    private var tickerJob: Job? = null
    private var mediaSession: MediaSessionCompat? = null

    /**
     * Vrai une fois qu'au moins une émission non-null a été reçue. Sert à distinguer "première
     * émission vide" (race Flow collection contre bootstrap) et "session terminée".
     */
    @Volatile
    private var hasEverSeenSession: Boolean = false

    /** Une fois vrai, écarter toutes les émissions futures. */
    @Volatile
    private var isStopping: Boolean = false

    /** Dernière session observée — lue par le ticker et par [onStartCommand]. */
    @Volatile
    private var lastKnownSession: ChronoSession? = null

    override fun onCreate() {
        super.onCreate()
        val ctx = refreshLocalizedContext()

        // MediaSession créée avant le passage en foreground, avec un état PLAYING initial.
        mediaSession = MediaSessionCompat(this, MEDIA_SESSION_TAG).apply {
            // The callback reads the mediaSession field lazily. Play/pause events after onDestroy
            // sets it to null do nothing to the playback state.
            setCallback(buildMediaSessionCallback())
            setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(
                        MediaMetadataCompat.METADATA_KEY_TITLE,
                        ctx.getString(R.string.feeding_chrono_media_title),
                    )
                    .build(),
            )
            // The session starts as PLAYING, and the first emission corrects this through
            // updatePlaybackState.
            setPlaybackState(playbackStatePlaying())
            isActive = true
        }
    }

    @Suppress("ReturnCount", "LongMethod")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Null on the first start. After observation has begun, a repeated start command reuses
        // the last session instead of showing the placeholder.
        val activeSession = lastKnownSession

        // Notification initiale : dernière session connue, sinon notification provisoire.
        val initialNotification = if (activeSession != null) {
            // Each start command refreshes the localized context, so a locale change also reaches
            // the initial notification.
            FeedingChronoNotificationBuilder.build(refreshLocalizedContext(), activeSession, mediaSession)
        } else {
            FeedingChronoNotificationBuilder.buildPlaceholder(refreshLocalizedContext())
        }

        // Android 14+ : le type de foreground service (media playback) est passé explicitement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // This runs on every start command, not just the first, because
            // startForegroundService() requires startForeground() soon after each start. The
            // placeholder covers the window before any session has been observed.
            startForeground(
                NOTIFICATION_ID,
                initialNotification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK,
            )
        } else {
            startForeground(NOTIFICATION_ID, initialNotification)
        }

        // Si l'observation a déjà été lancée par un onStartCommand antérieur, on ne la relance
        // pas. Le premier démarrage part d'ici.
        if (observerJob != null) return START_STICKY

        val app = applicationContext as? BabyMonitoApplication
        if (app == null) {
            // Sans BabyMonitoApplication, pas d'accès au store de session : arrêt.
            Log.w(TAG, "applicationContext not a BabyMonitoApplication — stopping service")
            stopForegroundCompat()
            stopSelf()
            return START_NOT_STICKY
        }

        // 1. Garde-fou : si aucune session n'est vue dans la fenêtre de démarrage, ou si
        //    l'observateur n'est plus actif à l'échéance alors qu'une session est connue,
        //    arrêter le service.
        bootstrapTimeoutJob = serviceScope.launch {
            try {
                delay(BOOTSTRAP_WINDOW_MS)
                if (!isStopping && !hasEverSeenSession) {
                    Log.w(
                        TAG,
                        "bootstrap window expired without session — stopping service",
                    )
                    stopServiceCompletely()
                    return@launch
                }
                // This catches an observer that ended (flow completed or job gone) without ever
                // emitting null. Without this check, the notification would stay up with no
                // updates.
                if (!isStopping && lastKnownSession != null && observerJob?.isActive != true) {
                    Log.w(
                        TAG,
                        "observer no longer active at bootstrap deadline — stopping service",
                    )
                    stopServiceCompletely()
                }
            } catch (cancellation: CancellationException) {
                // Cancellation is rethrown so the job ends as cancelled, and cancellation from
                // onDestroy is not logged as a failure.
                throw cancellation
            } catch (throwable: Throwable) {
                Log.w(TAG, "bootstrap timeout job failed", throwable)
            } finally {
                // Runs on timeout, error and cancellation alike, so the field never points at a
                // finished job.
                bootstrapTimeoutJob = null
            }
        }

        // 2. Observateur de session principal. Chaque émission reflète la session actuelle ; une
        //    émission null après une session non-null signifie la fin de la session.
        observerJob = serviceScope.launch {
            try {
                app.container.chronoSessionStore.activeSession
                    .collect { session ->
                        if (isStopping) return@collect
                        if (session == null) {
                            // Une émission null avant la première session est ignorée.
                            if (!hasEverSeenSession) return@collect
                            lastKnownSession = null
                            stopServiceCompletely()
                            return@collect
                        }
                        // This is set before anything else, so the bootstrap check at the deadline
                        // sees a session even if a later step throws.
                        hasEverSeenSession = true
                        lastKnownSession = session

                        // La locale peut avoir changé depuis la dernière émission.
                        refreshLocalizedContext()

                        updateNotification(session)
                        updatePlaybackState(session)
                        // A paused session stops the ticker. Only a later unpaused emission
                        // restarts it.
                        if (!session.isPaused) {
                            startTickerIfNeeded()
                        } else {
                            stopTicker()
                        }
                    }
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (throwable: Throwable) {
                // Une exception de flux ne doit pas laisser une notification fantôme : log puis arrêt.
                Log.w(TAG, "observer collect failed — stopping service", throwable)
                // Any flow error ends the service, which removes the foreground notification with
                // it.
                stopServiceCompletely()
            }
        }

        return START_STICKY
    }

    @MainThread
    override fun onDestroy() {
        // Jobs are cancelled before the MediaSession is released, so no later resumption builds a
        // notification with a released session.
        observerJob?.cancel()
        observerJob = null
        tickerJob?.cancel()
        tickerJob = null
        bootstrapTimeoutJob?.cancel()
        bootstrapTimeoutJob = null
        mediaSession?.apply {
            isActive = false
            release()
        }
        mediaSession = null
        // Annule tout le serviceScope, pas seulement les jobs connus.
        serviceScope.cancel()
        super.onDestroy()
    }

    /**
     * Lance la boucle de tick (1 s) tant que la session courante existe et n'est pas en pause.
     * Sans effet si le ticker tourne déjà.
     */
    @MainThread
    private fun startTickerIfNeeded() {
        // Stops a second loop from starting when several unpaused emissions arrive in a row.
        if (tickerJob?.isActive == true) return
        tickerJob = serviceScope.launch {
            while (true) {
                delay(TICKER_INTERVAL_MS)
                // The loop ends on its own once the session is cleared or paused. tickerJob is
                // then no longer active, so startTickerIfNeeded can launch a new one.
                val current = lastKnownSession ?: break
                if (current.isPaused) break
                updateNotification(current)
            }
        }
    }

    /** Arrête le ticker. */
    private fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    /**
     * Met à jour la notification avec la session courante et le contexte localisé en cache.
     *
     * Sans l'autorisation `POST_NOTIFICATIONS`, `notify()` lève `SecurityException` : on la logge
     * et le chrono continue.
     */
    private fun updateNotification(session: ChronoSession) {
        // Une fois le processus d'arrêt engagé, on ne publie plus dans le NotificationManager.
        if (isStopping) return
        val ctx = localizedContext ?: refreshLocalizedContext()
        val notification = FeedingChronoNotificationBuilder.build(ctx, session, mediaSession)
        try {
            // Uses the same id as startForeground, so this replaces the foreground notification in
            // place.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            Log.w(TAG, "notify refusé (POST_NOTIFICATIONS absente) — le chrono continue", e)
        }
    }

    /**
     * Projette l'état courant dans la [PlaybackStateCompat] publiée à la MediaSession :
     * PLAYING quand la session est active (bouton pause), PAUSED quand elle est en pause
     * (bouton play).
     */
    private fun updatePlaybackState(session: ChronoSession) {
        val state = if (session.isPaused) playbackStatePaused() else playbackStatePlaying()
        mediaSession?.setPlaybackState(state)
    }

    private fun stopForegroundCompat() {
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }

    /**
     * Point d'entrée de tous les chemins qui terminent le service ; sans effet si l'arrêt est
     * déjà engagé ([isStopping]).
     */
    private fun stopServiceCompletely() {
        if (isStopping) return
        // The flag is set before any stop call, so emissions and ticks that arrive during shutdown
        // are dropped. Calling this twice has no further effect.
        isStopping = true
        stopTicker()
        stopForegroundCompat()
        stopSelf()
    }

    /**
     * Callback de MediaSession qui réagit aux commandes play/pause du système en envoyant un
     * broadcast pause/resume à [FeedingChronoActionReceiver].
     */
    @MainThread
    private fun buildMediaSessionCallback(): MediaSessionCompat.Callback {
        return object : MediaSessionCompat.Callback() {
            override fun onPause() {
                // Le bouton système vient de déclencher une pause, propager les deux :
                //   (a) l'état playback au système,
                //   (b) l'action métier au receiver via broadcast.
                mediaSession?.setPlaybackState(playbackStatePaused())
                sendActionBroadcast("com.zenravan.babymonito.FEEDING_CHRONO_PAUSE")
            }

            override fun onPlay() {
                mediaSession?.setPlaybackState(playbackStatePlaying())
                sendActionBroadcast("com.zenravan.babymonito.FEEDING_CHRONO_RESUME")
            }
        }
    }

    /** Émet un broadcast packageName / ComponentName vers [FeedingChronoActionReceiver]. */
    private fun sendActionBroadcast(action: String) {
        val intent = Intent(action).apply {
            // The explicit component and package mean that only this app's receiver gets the
            // action.
            component = ComponentName(this@FeedingChronoService, FeedingChronoActionReceiver::class.java)
            `package` = packageName
        }
        sendBroadcast(intent)
    }

    /**
     * État PLAYING publié à la MediaSession quand la tétée est en cours.
     */
    private fun playbackStatePlaying(): PlaybackStateCompat =
        PlaybackStateCompat.Builder()
            .setActions(PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY)
            .setState(
                PlaybackStateCompat.STATE_PLAYING,
                0L,
                1f,
                SystemClock.elapsedRealtime(),
            )
            .build()

    /**
     * État PAUSED publié à la MediaSession quand la tétée est en pause.
     */
    @Suppress("ReturnCount")
    private fun playbackStatePaused(): PlaybackStateCompat {
        // Both states advertise PAUSE and PLAY, so the system button can toggle either way.
        // Position is always 0; PAUSED uses speed 0f and PLAYING uses 1f.
        return PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY,
            )
            .setState(
                PlaybackStateCompat.STATE_PAUSED,
                0L,
                0f,
                SystemClock.elapsedRealtime(),
            )
            .build()
    }

    /**
     * Recrée le [Context] localisé via [AppLocaleContext] et le met en cache.
     *
     * @return le [Context] localisé à utiliser pour les chaînes de la notification.
     */
    internal fun refreshLocalizedContext(): Context {
        // A new wrapper is created on every call. updateNotification reads the cached one instead,
        // so ticks do not rebuild it.
        val ctx = AppLocaleContext.wrap(this)
        localizedContext = ctx
        return ctx
    }

    /**
     * Binding is not supported. The service only runs through start and stop.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    public companion object {
        /**
         * Shared by startForeground and notify(). Changing it in only one place would leave two
         * notifications.
         */
        private const val NOTIFICATION_ID = NotificationConstants.NOTIF_ID_FEEDING_CHRONO_ACTIVE
        private const val TICKER_INTERVAL_MS = 1_000L
        /**
         * 10 s after the first start command. With no session seen by then, the service stops
         * itself.
         */
        private const val BOOTSTRAP_WINDOW_MS = 10_000L

        /** Étiquette stable de la MediaSession publiée par le service. */
        private const val MEDIA_SESSION_TAG = "FeedingChronoMediaSession"
        private const val TAG = "FeedingChronoService"

        /** Démarre le foreground service. */
        @MainThread
        public fun start(context: Context) {
            // The service must call startForeground() after this. onStartCommand does so before
            // any early return.
            ContextCompat.startForegroundService(
                context,
                Intent(context, FeedingChronoService::class.java),
            )
        }

        /** Arrête le service. */
        @MainThread
        public fun stop(context: Context) {
            // This goes straight to onDestroy without setting isStopping. All cleanup for this
            // path happens there.
            context.stopService(Intent(context, FeedingChronoService::class.java))
        }
    }
}
