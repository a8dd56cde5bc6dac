/*
 * Maps an index to the content type that contentType gives for the item there.
 */
package com.allevex.app.ui.screens.sessiondetail

class ItemContentTypeLambda2(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items.get(index))
    }
}
