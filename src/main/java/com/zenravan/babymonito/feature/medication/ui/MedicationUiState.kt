package com.zenravan.babymonito.feature.medication.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.home.ui.TimelineRow

/** Immutable UI state for the medication screen. */
data class MedicationUiState(
    // Data loading
    val isLoading: Boolean = true,
    val activeBaby: BabyEntity? = null,
    val hasNoActiveBaby: Boolean = false,
    val timelineRows: List<TimelineRow> = emptyList(),
    val isEmpty: Boolean = true,

    // Add/Edit dialog
    val dialogOpen: Boolean = false,
    val editingNoteId: Long? = null,
    val dialogLabelInput: String = "",
    val dialogLabelError: Int? = null,
    val dialogNotesInput: String = "",
    val dialogTimestampMs: Long = 0L,
    val dialogTimestampError: Int? = null,
    val isSaving: Boolean = false,

    // Delete
    val pendingDeleteId: Long? = null,
    val isDeleting: Boolean = false,
)
