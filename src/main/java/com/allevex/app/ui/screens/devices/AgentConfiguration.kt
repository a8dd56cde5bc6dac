package com.allevex.app.ui.screens.devices

import com.allevex.app.feature.devices.DeviceRuntime
import com.allevex.app.feature.devices.DeviceRuntimeAddPlan
import com.allevex.app.feature.devices.DeviceRuntimeType
import com.allevex.app.feature.devices.RuntimeConfigForm

/**
 * Either a runtime still to be added from a type and plan, or an existing runtime; both carry a
 * form.
 *
 * New keeps runtimeId apart from plan so a failed add can swap in an exposed runtime's id via copy
 * without replanning.
 */
internal sealed interface AgentConfiguration {
    val form: RuntimeConfigForm

    data class New(
        val type: DeviceRuntimeType,
        val plan: DeviceRuntimeAddPlan,
        override val form: RuntimeConfigForm,
        val runtimeId: String?,
    ) : AgentConfiguration

    data class Existing(
        val runtime: DeviceRuntime,
        override val form: RuntimeConfigForm,
    ) : AgentConfiguration
}
