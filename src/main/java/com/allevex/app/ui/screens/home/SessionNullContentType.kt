/*
 * Session counterpart that yields a null content type for every item.
 */
package com.allevex.app.ui.screens.home

object SessionNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
