/*
 * Turns a per-device key function into an index-based key lookup over items.
 */
package com.allevex.app.ui.screens.devices

import com.allevex.app.model.AgentDevice

class DevicesScreenItemKey(
    private val key: (AgentDevice) -> Any,
    private val items: List<AgentDevice>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
