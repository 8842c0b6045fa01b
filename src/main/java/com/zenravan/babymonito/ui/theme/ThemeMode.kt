package com.zenravan.babymonito.ui.theme

/** The app's theme choice, stored in the user preferences under [key]. */
enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK;

    /** The stored form; the enum name, so that the preferences' `valueOf` readers agree with it. */
    val key: String get() = name

    companion object {
        fun fromKey(key: String?): ThemeMode? = entries.firstOrNull { it.key == key }
    }
}
