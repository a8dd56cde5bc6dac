/*
 * Ignores its argument and returns null for every item.
 */
package com.allevex.app.ui.screens.home

object HomeProjectListItemsDefault1 : Function1<Any, Nothing?> {
    @Suppress("RedundantNullableReturnType")
    override fun invoke(item: Any): Nothing? = null
}
