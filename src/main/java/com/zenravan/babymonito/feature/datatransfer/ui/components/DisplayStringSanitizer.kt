package com.zenravan.babymonito.feature.datatransfer.ui.components

/**
 * Caps each run of combining marks so stacked diacritics can't grow a label's height without
 * limit.
 */
private const val MAX_CONSECUTIVE_COMBINING_MARKS = 2

/**
 * Sanitizes an untrusted label for safe single-line display.
 *
 * Drops ISO control characters, bidi embedding/override (U+202A..U+202E)
 * and isolate (U+2066..U+2069) controls, zero-width characters
 * (U+200B..U+200D) and the BOM (U+FEFF), allows at most
 * [MAX_CONSECUTIVE_COMBINING_MARKS] combining marks in a row, and cuts the
 * result to [maxLen] UTF-16 units followed by an ellipsis.
 */
fun sanitizeForDisplay(value: String, maxLen: Int): String {
    // Iterate by code points so supplementary characters are classified as a whole.
    val builder = StringBuilder(value.length)
    var consecutiveCombining = 0
    var i = 0
    while (i < value.length) {
        val ch = value.codePointAt(i)
        // getType returns an Int while the category constants are Byte, so the type is converted
        // before comparing.
        val t = Character.getType(ch).toByte()
        val isCombining =
            t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK || t == Character.ENCLOSING_MARK
        if (!Character.isISOControl(ch) &&
            ch !in 0x202A..0x202E && ch !in 0x2066..0x2069 && ch !in 0x200B..0x200D && ch != 0xFEFF &&
            !(isCombining && consecutiveCombining >= MAX_CONSECUTIVE_COMBINING_MARKS)
        ) {
            builder.appendCodePoint(ch)
            // Only kept code points touch the counter, so a dropped zero-width or control
            // character between marks doesn't end a run. After two marks, further marks are
            // dropped until a non-mark is kept.
            consecutiveCombining = if (isCombining) consecutiveCombining + 1 else 0
        }
        i += Character.charCount(ch)
    }
    val cleaned = builder.toString()
    // The result can be maxLen + 1 units long. With maxLen 4, "abcdef" becomes "abcd…".
    return if (cleaned.length > maxLen) cleaned.take(maxLen) + "…" else cleaned
}
