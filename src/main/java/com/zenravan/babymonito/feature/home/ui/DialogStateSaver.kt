package com.zenravan.babymonito.feature.home.ui

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.Json

// Enregistre l'état des dialogues en JSON ; efface la clé quand aucun dialogue n'est ouvert.
private class DialogStateSaver(private val model: HomeViewModel) : FlowCollector<HomeViewModel.DialogState> {
    override suspend fun emit(value: HomeViewModel.DialogState) {
        model.savedStateHandle["dialog_state_json_v2"] =
            if (value.pendingDelete == null && value.editingEvent == null) {
                null
            } else {
                // The whole state is stored as a JSON string, not only the open dialog.
                Json.encodeToString(HomeViewModel.DialogState.serializer(), value)
            }
    }
}
