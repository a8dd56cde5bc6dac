package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.RemoteRuntimeModelGroup

/**
 * Splits the items into one section per model group, in first-seen order. With fewer than two
 * groups everything stays in a single headerless section; otherwise items without a group are
 * collected into a trailing headerless section.
 */
internal fun <T> List<T>.sectionByModelGroup(
    groupOf: (T) -> RemoteRuntimeModelGroup?,
): List<RuntimeModelSection<T>> {
    // Empty input yields no sections rather than one empty section.
    if (isEmpty()) return emptyList()

    val groupedSections = linkedMapOf<String, MutableList<T>>()
    val groupHeaders = linkedMapOf<String, String>()
    val ungrouped = mutableListOf<T>()
    forEach { item ->
        val family = groupOf(item)
        if (family == null) {
            ungrouped += item
            return@forEach
        }
        // The first displayName seen for an id wins for the header.
        groupHeaders.putIfAbsent(family.id, family.displayName)
        groupedSections.getOrPut(family.id) { mutableListOf() } += item
    }

    // With one group or none, the original list is kept whole, e.g. [a(g1), b(no group)] → one
    // headerless [a, b].
    if (groupedSections.size < 2) {
        return listOf(RuntimeModelSection(header = null, items = this))
    }

    return groupedSections.map { (id, items) ->
        RuntimeModelSection(header = groupHeaders.getValue(id), items = items)
    } + listOfNotNull(
        ungrouped.takeIf { it.isNotEmpty() }?.let { RuntimeModelSection(header = null, items = it) },
    )
}

internal fun RuntimeModelSection<*>.rowLabel(label: String, group: RemoteRuntimeModelGroup?): String =
    if (this.header != null && group != null) group.itemDisplayName ?: label else label
