package com.zenravan.babymonito.feature.feeding

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/** Clock the tests move by hand; starts at the real now so the app's own clock agrees. */
class TestClock(private var now: Instant = Instant.now()) : Clock() {
    override fun instant(): Instant = now
    override fun getZone(): ZoneId = ZoneId.systemDefault()
    override fun withZone(zone: ZoneId?): Clock = this
    fun advance(ms: Long) {
        now = now.plusMillis(ms)
    }
}

fun app(): BabyMonitoApplication = ApplicationProvider.getApplicationContext()

/**
 * The database and the chrono store are singletons that outlive one test in this JVM: starts with
 * no chrono session and returns the active baby (inserted once, born 30 days before [clock]'s now).
 */
fun activeBabyWithoutSession(clock: Clock): Long {
    val app = app()
    waitUntil { app.chronoSessionManager.isHydrated.value }
    clearChronoStore()
    app.chronoSessionManager.clear()
    val repository = app.container.babyRepository
    return runBlocking {
        repository.getActiveBabies().first().firstOrNull()?.id
            ?: repository.insert(BabyEntity(name = "Lea", birthdateMs = clock.millis() - 30L * 86_400_000L))
    }
}

/**
 * Clears the chrono store from a background thread while the main looper runs: DataStore runs a
 * write's transform on its caller's thread, so writes the ViewModel started on main finish first.
 * Called after a test that writes through the ViewModel, so no write is left on a dead looper.
 */
fun clearChronoStore() {
    val job = app().appScope.launch { app().container.chronoSessionStore.clear() }
    waitUntil { job.isCompleted }
}

/** Runs the main looper until [cond] holds (Room and DataStore answer on their own threads). */
fun waitUntil(timeoutMs: Long = 5_000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
        Thread.sleep(10)
    }
}
