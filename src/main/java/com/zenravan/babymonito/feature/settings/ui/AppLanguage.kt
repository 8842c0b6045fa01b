package com.zenravan.babymonito.feature.settings.ui

/**
 * User-selectable in-app language. [SYSTEM] means no explicit locale is set
 * and the app follows the device language instead.
 */
enum class AppLanguage(val tag: String) {
    SYSTEM(""),
    ENGLISH("en"),
    FRENCH("fr");

    companion object {
        /**
         * Maps a comma-separated locale tag list back to an [AppLanguage] using
         * the primary language of the first tag; unknown languages map to
         * [SYSTEM].
         */
        fun fromLanguageTags(tags: String): AppLanguage {
            // Only the first tag counts, cut at '-' or '_' and lowercased: "FR-ca,en" gives "fr",
            // "en_US" gives "en".
            val primary = tags.substringBefore(',').trim().substringBefore('-').substringBefore('_').lowercase()
            return when (primary) {
                ENGLISH.tag -> ENGLISH
                FRENCH.tag -> FRENCH
                else -> SYSTEM
            }
        }
    }
}
