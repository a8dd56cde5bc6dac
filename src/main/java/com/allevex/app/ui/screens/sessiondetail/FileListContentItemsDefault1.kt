package com.allevex.app.ui.screens.sessiondetail

import kotlin.jvm.internal.Lambda

// Default content type lambda: returns null for every item.
class FileListContentItemsDefault1 : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * The result never depends on the item, so every item gets null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }

    /**
     * No state is held, so one shared INSTANCE serves every caller.
     */
    companion object {
        @JvmField
        val INSTANCE = FileListContentItemsDefault1()
    }
}
