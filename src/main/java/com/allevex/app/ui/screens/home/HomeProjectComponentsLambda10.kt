/*
 * Holds the values a composable block needs and, each time it is invoked with a Composer and
 * change flags, forwards all fourteen captured values and then those two to
 * homeProjectComponents10, in declaration order.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.allevex.app.model.AgentProject

/**
 * The fields are fixed at construction, so every invocation renders from the same project, indexes
 * and callbacks; changed values need a new instance.
 */
class HomeProjectComponentsLambda10(
    val project: AgentProject,
    val sectionKey: String,
    val items: List<HomeDisplayItem>,
    val expanded: Boolean,
    val selected: Boolean,
    val onExpandedChange: (Boolean) -> Unit,
    val onSelect: (AgentProject) -> Unit,
    val label: String,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
    val content: @Composable () -> Unit,
    val onAction: (HomeProjectActionMenu) -> Unit,
    val rowIndex: Int,
    val columnIndex: Int,
) : Function2<Composer?, Int?, Unit> {
    /**
     * Composer and flags go last; rowIndex and columnIndex are both Int, so swapping them still
     * compiles but passes the wrong value.
     */
    override fun invoke(composer: Composer?, changed: Int?) = com.allevex.app.ui.screens.home.homeProjectComponents10(project, sectionKey, items, expanded, selected, onExpandedChange, onSelect, label, onClick, onLongClick, content, onAction, rowIndex, columnIndex, composer, changed)
}
