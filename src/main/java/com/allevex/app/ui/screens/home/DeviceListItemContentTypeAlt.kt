/*
 * Turns a per-device content-type function into an index-based one by reading items at that index.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentDevice

class DeviceListItemContentTypeAlt(
    private val contentType: (AgentDevice) -> Any?,
    private val items: List<AgentDevice>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
