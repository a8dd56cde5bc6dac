/*
 * Maps a list index to the value the key function returns for the device at that index.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.model.AgentDevice

class DeviceListItemKey(
    private val key: (AgentDevice) -> Any,
    private val items: List<AgentDevice>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
