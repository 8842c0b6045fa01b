package com.zenravan.babymonito.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.contentLocale

import java.util.Locale

/**
 * Resolves the content-language [Locale] from the `content_locale_tag` string resource of the
 * current Compose context. Formatters take this locale as a parameter.
 *
 * The tag is read at composable scope, outside `remember`, because `stringResource()` is a
 * `@Composable` call and cannot be invoked from within `remember`'s calculation lambda. Keying
 * `remember` on the raw `localeTag` means the [Locale] is only recomputed when the tag changes.
 */
@Composable
fun rememberContentLocale(): Locale {
    val localeTag = stringResource(R.string.content_locale_tag)
    // Only the tag keys remember, so a resource change that leaves the tag the same reuses the
    // cached contentLocale result.
    return remember(localeTag) { contentLocale(Locale.forLanguageTag(localeTag)) }
}
