package com.zenravan.babymonito.feature.feeding.data

/**
 * Mode de saisie du formulaire de repas.
 */
enum class FeedingFormType { MANUAL, BOTTLE }
