/*
 * Returns what key gives for the item at the given index in items.
 */
package com.allevex.app.ui.screens.sessiondetail

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items.get(index))
    }
}
