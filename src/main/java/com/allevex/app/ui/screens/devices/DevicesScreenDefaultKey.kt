package com.allevex.app.ui.screens.devices

// Default used when list items declare no content type.
object DevicesScreenDefaultKey : Function1<Any, Nothing?> {
    /**
     * Every item maps to null, so no item is told apart by type.
     */
    override fun invoke(item: Any) = null
}
