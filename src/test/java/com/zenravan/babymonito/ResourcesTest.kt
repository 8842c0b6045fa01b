/*
 * Checks under Robolectric that a string, a plural and a font all resolve through their generated
 * R ids in the default English resources.
 */
package com.zenravan.babymonito

import android.content.Context
import androidx.core.content.res.ResourcesCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun stringPluralAndFontLoadThroughTheirRIds() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("en", context.getString(R.string.content_locale_tag))
        // The quantity 3 both selects the plural form and fills its placeholder.
        assertEquals("3 days", context.resources.getQuantityString(R.plurals.home_age_days, 3, 3))
        assertNotNull(ResourcesCompat.getFont(context, R.font.nunito_regular))
    }
}
