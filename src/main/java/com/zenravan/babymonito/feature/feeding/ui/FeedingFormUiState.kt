package com.zenravan.babymonito.feature.feeding.ui

import com.zenravan.babymonito.feature.feeding.data.FeedingFormType
import com.zenravan.babymonito.feature.feeding.data.Sein

/** UI state for the feeding tracking form. */
data class FeedingFormUiState(
    // Chargement / identité du formulaire
    val formType: FeedingFormType,
    val isLoading: Boolean = true,

    // Compteur live
    val activeSein: Sein = Sein.GAUCHE,

    // Historique (durée unique)
    val dureeMinutes: String = "",
    val dureeError: Int? = null,

    // AU_SEIN — sélection des seins
    val seinGaucheChecked: Boolean = false,
    val seinDroiteChecked: Boolean = false,
    /** Sein allaité en premier. */
    val seinDebut: Sein? = null,

    // Durée par sein (AU_SEIN)
    val dureeGaucheMinutes: String = "",
    val dureeGaucheError: Int? = null,
    val dureeDroiteMinutes: String = "",
    val dureeDroiteError: Int? = null,

    // Erreur de sélection AU_SEIN — distincte de dureeGaucheError
    val seinSelectionError: Int? = null,

    // Suggestion de premier sein
    val suggestedFirstSein: Sein? = null,

    // AU_BIBERON
    val volumeMl: String = "",
    val volumeError: Int? = null,

    // Horodatage partagé
    val timestampMs: Long = 0L,
    val timestampError: Int? = null,
    val birthdateMs: Long? = null,

    val isSaving: Boolean = false,
)
