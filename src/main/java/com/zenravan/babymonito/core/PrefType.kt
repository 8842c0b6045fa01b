package com.zenravan.babymonito.core

/** Types de valeurs de préférences. */
enum class PrefType { BOOL, INT, LONG, STRING, STRING_SET }
