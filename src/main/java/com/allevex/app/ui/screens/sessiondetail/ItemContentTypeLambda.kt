/*
 * Applies contentType to the item at the given index; index must lie within items.
 */
package com.allevex.app.ui.screens.sessiondetail

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
