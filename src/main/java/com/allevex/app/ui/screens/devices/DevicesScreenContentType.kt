/*
 * Adapts a per-device content type function to the index-based form, looking up each index in
 * items.
 */
package com.allevex.app.ui.screens.devices

import com.allevex.app.model.AgentDevice

class DevicesScreenContentType(
    private val contentType: (AgentDevice) -> Any?,
    private val items: List<AgentDevice>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
