package com.zenravan.babymonito.data

import android.os.Looper
import com.zenravan.babymonito.core.AppDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * AppDatabase keeps its instance in a static field, which outlives Robolectric's per-test app and
 * files; closing and clearing it gives the next test's app start a fresh database.
 */
fun resetAppDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

/** Polls [probe] while the main looper delivers broadcasts and the receivers' IO work runs. */
fun <T> waitFor(what: String, probe: () -> T?): T {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        Thread.sleep(25)
    }
    fail("timed out waiting for $what")
    throw AssertionError()
}
