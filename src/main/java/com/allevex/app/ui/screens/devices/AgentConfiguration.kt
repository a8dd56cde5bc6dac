package com.allevex.app.ui.screens.devices

import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.devices.DeviceRuntimeAddPlan
import com.allevex.app.feature.devices.DeviceRuntimeType
import com.allevex.app.feature.devices.RuntimeConfigForm

/**
 * Either a runtime still to be added from a type and plan, or an existing runtime; both carry a
 * form.
 */
private sealed interface AgentConfiguration {
    data class New(
        val type: DeviceRuntimeType,
        val plan: DeviceRuntimeAddPlan,
        val form: RuntimeConfigForm,
        val runtimeId: String?,
    ) : AgentConfiguration

    data class Existing(
        val runtime: DeviceRuntime,
        val form: RuntimeConfigForm,
    ) : AgentConfiguration
}
