/*
 * Maps a list index to the value the key function returns for the device at that index in items.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentDevice

class DeviceListItemKeyAlt(
    private val key: (AgentDevice) -> Any,
    private val items: List<AgentDevice>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
