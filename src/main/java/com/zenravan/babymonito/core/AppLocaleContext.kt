package com.zenravan.babymonito.core

import android.content.Context
import android.content.res.Configuration
import android.os.LocaleList
import androidx.core.app.LocaleManagerCompat
import androidx.core.os.ConfigurationCompat
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.contentLocale
import java.util.Locale

/**
 * Builds contexts pinned to the locale the app serves.
 */
object AppLocaleContext {

    /**
     * The locale the app serves; the language tag comes from `R.string.content_locale_tag`.
     */
    fun servedLocale(context: Context): Locale =
        contentLocale(Locale.forLanguageTag(context.getString(R.string.content_locale_tag)))

    /**
     * Pins a Context to the served locale; returns it unchanged when it already uses only
     * that locale.
     */
    fun normalize(context: Context): Context {
        val target = servedLocale(context)
        val current = context.resources.configuration.locales
        // Locale equality check. A context already pinned to exactly the served locale is returned
        // as is, so no new context is created.
        if (current.size() == 1 && current[0] == target) return context
        val config = Configuration(context.resources.configuration).apply {
            // This replaces the whole locale list, so the returned context carries only the served
            // locale.
            setLocales(LocaleList(target))
        }
        return context.createConfigurationContext(config)
    }

    /**
     * Applies the per-app locale when one is set, then pins the result to the served locale.
     */
    fun wrap(context: Context): Context {
        val appLocales = LocaleManagerCompat.getApplicationLocales(context)
        // An empty list means no per-app locale is set, and the context keeps its own
        // configuration.
        val withAppLocale = if (!appLocales.isEmpty) {
            val config = Configuration(context.resources.configuration).apply {
                ConfigurationCompat.setLocales(this, appLocales)
            }
            context.createConfigurationContext(config)
        } else context

        // normalize replaces the locale list, so the returned context always ends up with only the
        // served locale, whatever the per-app setting.
        return normalize(withAppLocale)
    }
}
