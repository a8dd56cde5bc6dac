/*
 * Returns null for any item, so no distinct content type is given.
 */
package com.allevex.app.ui.screens.home

object ProjectNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
