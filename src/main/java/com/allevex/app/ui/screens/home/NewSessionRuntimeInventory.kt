/*
 * Holds Compose-observable runtime discovery state for a new session: per-key runtime results and
 * error text, keys still awaiting a first probe, a loaded flag, and a refresh counter.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.allevex.app.feature.devices.DeviceRuntimeList
import com.allevex.app.feature.sessions.activeNewSessionRuntimes

// 新建会话界面的运行时发现状态：各节点的探测结果、失败列表和手动刷新版本。
class NewSessionRuntimeInventory {
    var results by mutableStateOf(emptyMap<String, DeviceRuntimeList>())
    var errors by mutableStateOf(emptyMap<String, String>())
    var pendingInitial by mutableStateOf(emptySet<String>())
    // 尚未加载，或仍有首轮探测未完成且还没有任何可用运行时时，视为加载中。
    val loading: Boolean get() = !hasLoaded || (pendingInitial.isNotEmpty() && results.values.all { activeNewSessionRuntimes(it.runtimes).isEmpty() })
    /**
     * Until this is set to true, loading reports true whatever results hold.
     */
    var hasLoaded by mutableStateOf(false)
    // 手动刷新版本，每次 refresh() 递增。
    var refreshVersion by mutableStateOf(0L)
        private set
    /**
     * Only bumps the counter; results, errors and flags are left untouched.
     */
    fun refresh() { refreshVersion += 1 }
}
