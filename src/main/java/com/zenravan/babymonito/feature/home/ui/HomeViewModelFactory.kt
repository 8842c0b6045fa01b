/*
 * Builds HomeViewModel for any requested class, taking every repository, the clock and the chrono
 * store from the application's container, and the chrono session manager from the application
 * itself.
 */
package com.zenravan.babymonito.feature.home.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras

import com.zenravan.babymonito.BabyMonitoApplication

internal class HomeViewModelFactory(
    private val app: BabyMonitoApplication,
) : ViewModelProvider.Factory {
    /**
     * The cast is correct only when modelClass is HomeViewModel, and any other type fails with a
     * ClassCastException where the caller uses the result. The SavedStateHandle is created from
     * the extras, so it belongs to this ViewModel instance.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T =
        HomeViewModel(
            app,
            app.container.userPreferencesRepository,
            app.container.babyRepository,
            app.container.feedingRepository,
            app.container.diaperRepository,
            app.container.dailyCareRepository,
            app.container.careKindRepository,
            app.container.medicationRepository,
            app.container.weightRepository,
            app.chronoSessionManager,
            app.container.chronoSessionStore,
            app.container.clock,
            extras.createSavedStateHandle(),
        ) as T
}
