package com.allevex.app.ui.screens.sessiondetail

import kotlin.jvm.internal.Lambda

// Lambda that returns a key for the item at the given index using the given key function.
class FileListContentItemsKey2(
    val key: (Any?) -> Any?,
    val items: List<Any?>
) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * value must be a Number. A Long or Double is truncated by toInt before the lookup.
     */
    override fun invoke(value: Any?): Any? {
        return invoke((value as Number).toInt())
    }

    /**
     * items is read at call time. An index outside 0 until items.size throws
     * IndexOutOfBoundsException.
     */
    fun invoke(index: Int): Any? {
        return this.key.invoke(this.items.get(index))
    }
}
