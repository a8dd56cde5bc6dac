/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.allevex.app.ui.screens.home

internal object SessionItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
