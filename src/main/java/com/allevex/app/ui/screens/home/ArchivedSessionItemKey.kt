/*
 * Derives each index's lazy-list key by passing the index and its item to key.
 */
package com.allevex.app.ui.screens.home

class ArchivedSessionItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
