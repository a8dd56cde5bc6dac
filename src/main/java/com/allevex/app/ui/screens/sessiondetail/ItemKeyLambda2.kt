/*
 * Resolves an index to the key computed by key for that item.
 */
package com.allevex.app.ui.screens.sessiondetail

class ItemKeyLambda2(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items.get(index))
    }
}
