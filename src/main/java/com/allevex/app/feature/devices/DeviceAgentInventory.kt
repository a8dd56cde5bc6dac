/*
 * Turns one device's Agent types and runtimes into views a UI can act on. knownTypes merges
 * declared types with legacy types inferred from undeclared runtimes. canAdd and addableTypes
 * decide whether a type may gain an instance. addPlan prepares the name, config and naming fields
 * for adding a runtime or continuing one. knownTypes is computed once on first access, while the
 * other properties recompute from the constructor lists on every read.
 */
package com.allevex.app.feature.devices

/** 正規化裝置的可配 Agent 類型與多重 Agent 實例策略。 */
data class DeviceAgentInventory(
    val connectorId: String,
    val types: List<DeviceRuntimeType> = emptyList(),
    val runtimes: List<DeviceRuntime> = emptyList(),
) {
    /** 已宣告類型，加上未宣告類型之 Agent 推得的舊版類型（每種一筆）。 */
    val knownTypes: List<DeviceRuntimeType> by lazy {
        buildList {
            // Keyed by type id, so a type declared twice keeps only its last entry.
            val declared = types.associateBy { it.type }
            addAll(declared.values)
            // Each undeclared runtime type gets one synthesized legacy entry, even when several
            // runtimes share that type.
            runtimes
                .filterNot { declared.containsKey(it.type) }
                .distinctBy { it.type }
                .forEach { runtime -> add(runtime.legacyType()) }
        }.sortedWith(runtimeTypeComparator)
    }

    val configuredRuntimes: List<DeviceRuntime>
        get() = runtimes
            .filter { it.configured }
            .sortedWith(deviceRuntimeComparator)

    /** 已知類型中目前仍可新增實例者。 */
    val addableTypes: List<DeviceRuntimeType>
        get() = knownTypes.filter { canAdd(it) }

    val hasConfiguredRuntime: Boolean
        get() = runtimes.any { it.configured }

    fun type(runtime: DeviceRuntime): DeviceRuntimeType? =
        knownTypes.firstOrNull { it.type == runtime.type }

    /** 回傳本類型中尚未配置、可繼續設定的 Agent 實例。 */
    fun reconfigurableInstance(type: DeviceRuntimeType): DeviceRuntime? =
        runtimes.firstOrNull { it.type == type.type && !it.configured }

    /**
     * A type that is not present or has no schema is never addable. An existing unconfigured
     * instance makes the type addable by reuse, whatever the limit. Example: policy "multiple"
     * with maxInstances 2 and two configured runtimes gives false. Unknown policy strings are
     * treated as not addable.
     */
    fun canAdd(type: DeviceRuntimeType): Boolean {
        if (!type.present || type.schema == null) return false
        if (reconfigurableInstance(type) != null) return true
        val instances = runtimes.count { it.type == type.type }
        return when (type.instancePolicy) {
            "single" -> instances < 1
            "multiple" -> type.maxInstances == null || instances < type.maxInstances
            else -> false
        }
    }

    fun addPlan(
        type: DeviceRuntimeType,
        continuing: String? = null,
    ): DeviceRuntimeAddPlan {
        // Matches the continued runtime by normalized name key within this type; with no match,
        // the first unconfigured instance is used instead.
        val continued = continuing?.let { name ->
            runtimes.firstOrNull { runtime ->
                runtime.type == type.type && runtime.name.runtimeNameKey() == name.runtimeNameKey()
            }
        }
        val existing = continued ?: reconfigurableInstance(type)
        // Excluding the reused runtime keeps its own name out of the collision set and out of name
        // suggestion.
        val others = runtimes.filterNot { it.id == existing?.id }
        // A reused name is kept unless it is blank or only echoes the type's display name or id,
        // ignoring case. Example: an unconfigured runtime named "Shell" whose type displays
        // "Shell" gets a suggested name. A continued runtime keeps any non-blank name.
        val draft = existing?.name?.trim()
            ?.takeIf {
                it.isNotEmpty() && (existing == continued ||
                    (!it.equals(type.displayName, ignoreCase = true) &&
                        !it.equals(type.type, ignoreCase = true)))
            }
            ?: type.suggestedRuntimeName(others)
        return DeviceRuntimeAddPlan(
            existingRuntimeId = existing?.id,
            initialName = draft,
            existingNameKeys = others.mapTo(mutableSetOf()) { it.name.runtimeNameKey() },
            initialConfig = existing?.config ?: type.defaults,
            namingRequiredFields = if (existing?.isDefaultInstance == true) {
                // The default instance needs no naming fields; new and named instances must fill
                // the type's namedInstanceRequiredFields.
                emptyList()
            } else {
                type.namedInstanceRequiredFields
            },
        )
    }
}
