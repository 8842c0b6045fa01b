/*
 * A function that ignores its argument and always returns null.
 */
package com.zenravan.babymonito.feature.dailycare.ui

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
