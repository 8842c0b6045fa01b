/*
 * Tests the feeding chrono with a TestClock. It covers per-side time accounting across pause, side
 * changes and stop, the foreground service and its notification actions, and restart after boot.
 * The running session is held by app.chronoSessionManager and persisted in chronoSessionStore.
 * Notification actions and boot restart go through the store and manager, and the ViewModel's
 * state follows them. Saved feeding rows are told apart from older ones by the set captured at
 * construction.
 */
package com.zenravan.babymonito.feature.feeding

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.SavedStateHandle
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoActionReceiver
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoBootStarter
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoService
import com.zenravan.babymonito.feature.feeding.ui.ChronoState
import com.zenravan.babymonito.feature.feeding.ui.FeedingChronoViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedingChronoTest {
    private val clock = TestClock()
    private val babyId = activeBabyWithoutSession(clock)

    /**
     * Built from the app container's dependencies and the app's scope, then held until loading
     * ends.
     */
    private fun chronoViewModel(): FeedingChronoViewModel {
        val app = app()
        return FeedingChronoViewModel(
            application = app,
            babyRepository = app.container.babyRepository,
            feedingRepository = app.container.feedingRepository,
            savedStateHandle = SavedStateHandle(),
            sessionManager = app.chronoSessionManager,
            chronoSessionStore = app.container.chronoSessionStore,
            clock = clock,
            applicationScope = app.appScope,
        ).also { vm -> waitUntil { !vm.uiState.value.isLoading } }
    }

    private fun allFeedings(): List<FeedingEntity> =
        runBlocking { app().container.feedingRepository.observeForBaby(babyId).first() }
    /**
     * Captured at construction, after the baby is set up; feedings() filters these rows out.
     */
    private val earlier = allFeedings().toSet()

    /** Rows this test added (the database outlives a test). */
    private fun feedings(): List<FeedingEntity> = allFeedings().filter { it !in earlier }

    /**
     * Runs after every test, so a session left in the store does not carry into the next test.
     */
    @After
    fun flushStoreWrites() = clearChronoStore()

    @Test
    fun leftPauseResumeRightStopSavesOneFeedingWithPerSideDurations() {
        val vm = chronoViewModel()
        val startMs = clock.millis()
        // Left side runs 60 s, is paused for 30 s, then runs 20 s more: 80 s in all. The right
        // side runs 45 s, so the total is 125 s and the paused 30 s is left out.
        vm.onSeinSelected(Sein.GAUCHE)
        vm.onStart()
        clock.advance(60_000)
        vm.onPause()
        clock.advance(30_000) // paused: not counted
        vm.onResume()
        clock.advance(20_000)
        vm.onChangeSein()
        clock.advance(45_000)
        vm.onStop()

        waitUntil { feedings().isNotEmpty() && vm.uiState.value.chronoState == ChronoState.IDLE }
        val saved = feedings().single()
        assertEquals(FeedingType.CHRONO, saved.type)
        assertEquals(Sein.GAUCHE, saved.seinDebut)
        // The feeding starts at the first onStart, not at the resume.
        assertEquals(startMs, saved.timestampDebut)
        assertEquals(80_000L, saved.dureeGaucheMs)
        assertEquals(45_000L, saved.dureeDroiteMs)
        assertEquals(125_000L, saved.dureeTotaleMs)
        assertEquals(ChronoState.IDLE, vm.uiState.value.chronoState)
        // Stopping also clears the manager's active session.
        assertNull(app().chronoSessionManager.activeSession.value)
    }

    @Test
    fun runningChronoPostsOngoingNotificationWhosePauseActionPausesTheChrono() {
        val vm = chronoViewModel()
        vm.onStart()
        // onStart asks for FeedingChronoService; Robolectric records the start, and the test then
        // creates and starts the service with that intent itself.
        val started = shadowOf(app()).nextStartedService
        assertEquals(FeedingChronoService::class.java.name, started.component?.className)
        Robolectric.buildService(FeedingChronoService::class.java, started).create().startCommand(0, 1)

        val manager = app().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val title = app().getString(com.zenravan.babymonito.R.string.feeding_chrono_notif_title_running)
        // Waits for the running title and two actions, since the notification is posted
        // asynchronously.
        waitUntil {
            shadowOf(manager).getNotification(NotificationConstants.NOTIF_ID_FEEDING_CHRONO_ACTIVE)
                ?.let { shadowOf(it).contentTitle == title && it.actions?.size == 2 } == true
        }
        val notification = shadowOf(manager).getNotification(NotificationConstants.NOTIF_ID_FEEDING_CHRONO_ACTIVE)
        assertEquals(NotificationConstants.CHANNEL_FEEDING_CHRONO_ACTIVE, notification.channelId)
        // No side was selected and the text is the left-side one, so the chrono ran on the left.
        assertEquals(
            app().getString(com.zenravan.babymonito.R.string.feeding_chrono_notif_content_text_active_gauche),
            shadowOf(notification).contentText,
        )

        // Pause action: its broadcast reaches FeedingChronoActionReceiver, which pauses the screen's chrono.
        notification.actions[0].actionIntent.send()
        waitUntil { vm.uiState.value.chronoState == ChronoState.PAUSED }
        val paused = app().chronoSessionManager.activeSession.value
        // A paused session records pausedAtTs.
        assertNotNull(paused?.pausedAtTs)
    }

    @Test
    fun segmentAccountingAcrossPauseSideChangeAndExternalActions() {
        val vm = chronoViewModel()
        // Right runs 10 s, so at the side change right has 10 s. Left runs 5 s, so at the pause
        // left has 5 s. The 60 s paused add nothing, and the side change while paused only swaps
        // back to right.
        vm.onSeinSelected(Sein.DROITE)
        vm.onStart()
        vm.onStart() // ignored while running
        clock.advance(10_000)
        vm.onChangeSein() // DROITE 10 s credited, GAUCHE runs
        clock.advance(5_000)
        vm.onPause() // GAUCHE 5 s credited
        clock.advance(60_000)
        vm.onChangeSein() // paused: side swaps, nothing credited
        vm.onPause() // already paused: ignored
        with(vm.uiState.value) {
            assertEquals(ChronoState.PAUSED, chronoState)
            assertEquals(Sein.DROITE, activeSein)
            assertEquals(5_000L, partialGaucheMs)
            assertEquals(10_000L, partialDroiteMs)
        }

        // Notification actions go through the store: resume then change side while running.
        val app = app()
        val store = app.container.chronoSessionStore
        // Store writes land asynchronously, and handleAction reads the session from the store, so
        // the test waits until the store shows the paused right-side state.
        waitUntil { runBlocking { store.activeSession.first() }?.let { it.isPaused && it.activeSein == Sein.DROITE } == true }
        runBlocking {
            FeedingChronoActionReceiver.handleAction(store, app.chronoSessionManager, clock, NotificationConstants.ACTION_FEEDING_CHRONO_RESUME)
        }
        waitUntil { vm.uiState.value.chronoState == ChronoState.RUNNING }
        // 7 s more on the right, credited at the side change: 10 + 7 = 17 s.
        clock.advance(7_000)
        runBlocking {
            FeedingChronoActionReceiver.handleAction(store, app.chronoSessionManager, clock, NotificationConstants.ACTION_FEEDING_CHRONO_CHANGE_SEIN)
        }
        waitUntil { vm.uiState.value.activeSein == Sein.GAUCHE }
        assertEquals(17_000L, vm.uiState.value.partialDroiteMs)

        // Left runs 3 s before the pause: 5 + 3 = 8 s. Stopping while paused adds nothing more.
        clock.advance(3_000)
        vm.onPause()
        vm.onStop() // from pause: the last segment is not counted twice
        waitUntil { feedings().isNotEmpty() }
        val saved = feedings().single()
        assertEquals(8_000L, saved.dureeGaucheMs)
        assertEquals(17_000L, saved.dureeDroiteMs)
        // seinDebut stays the first side, right, despite the later changes.
        assertEquals(Sein.DROITE, saved.seinDebut)
    }

    @Test
    fun bootRestartPublishesFreshSessionAndPurgesStaleOne() {
        val app = app()
        val store = app.container.chronoSessionStore
        val manager = app.chronoSessionManager
        // Off the main thread, as BootReceiver runs it (the service start hops to main).
        fun restart() = app.appScope.launch { FeedingChronoBootStarter.maybeRestart(app, store, manager, clock) }
            .let { job -> waitUntil { job.isCompleted } }
        val now = clock.millis()
        // A session started a minute ago on the left, with both partial durations at 0.
        val fresh = ChronoSession(now - 60_000, now - 60_000, Sein.GAUCHE, Sein.GAUCHE, 0, 0)
        runBlocking { store.save(fresh) }
        restart()
        // The running segment is re-anchored at now with its minute moved into the left side.
        assertEquals(fresh.copy(segmentStartTs = now, partialGaucheMs = 60_000), manager.activeSession.value)
        assertEquals(FeedingChronoService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

        // The session is now older than MAX_SESSION_AGE_BEFORE_STALE_MS by its first minute, so
        // the next restart treats it as stale.
        clock.advance(NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS)
        restart()
        assertNull(manager.activeSession.value)
        // A stale session is removed from the store as well as from the manager.
        assertNull(runBlocking { store.activeSession.first() })
    }
}
