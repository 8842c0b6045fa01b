package com.zenravan.babymonito.home

import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.feature.home.ui.HomeUiState
import com.zenravan.babymonito.feature.home.ui.HomeViewModel
import java.time.Clock
import kotlinx.coroutines.flow.launchIn
import org.robolectric.Shadows.shadowOf

internal val app: BabyMonitoApplication
    get() = ApplicationProvider.getApplicationContext()

/**
 * AppDatabase keeps its instance in a static field, which outlives Robolectric's per-test app;
 * closing and clearing it gives the next test a fresh database.
 */
internal fun resetAppDatabase() {
    val field = AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as AppDatabase?)?.close()
    field.set(null, null)
}

/** A HomeViewModel on the app's container, with its own clock. */
internal fun homeViewModel(clock: Clock): HomeViewModel {
    val c = app.container
    return HomeViewModel(
        app, c.userPreferencesRepository, c.babyRepository, c.feedingRepository,
        c.diaperRepository, c.dailyCareRepository, c.careKindRepository, c.medicationRepository,
        c.weightRepository, app.chronoSessionManager, c.chronoSessionStore, clock, SavedStateHandle(),
    )
}

/** Subscribes to uiState and runs the main looper until [predicate] holds. */
internal fun HomeViewModel.awaitState(predicate: (HomeUiState) -> Boolean): HomeUiState {
    val job = uiState.launchIn(viewModelScope)
    try {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (predicate(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        error("state never matched: ${uiState.value}")
    } finally {
        job.cancel()
    }
}
