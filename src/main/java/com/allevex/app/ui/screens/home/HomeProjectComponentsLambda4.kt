/*
 * Forwards eleven captured values (colors, flags, title and subtitle text, the project, an id and
 * callbacks), followed by a ColumnScope, Composer and change flags, into homeProjectComponents4 on
 * each invocation.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.allevex.app.model.AgentProject
import com.allevex.app.ui.designsystem.AlleVexColors

class HomeProjectComponentsLambda4(
    val colors: AlleVexColors,
    val expanded: Boolean,
    val selected: Boolean,
    val title: String,
    val onSelect: (AgentProject) -> Unit,
    val subtitle: String,
    val project: AgentProject,
    val id: String,
    val onClick: () -> Unit,
    val enabled: Boolean,
    val onLongClick: () -> Unit,
) : Function3<ColumnScope?, Composer?, Int?, Unit> {
    /**
     * The nullable scope is passed on unchecked, so homeProjectComponents4 receives whatever the
     * caller supplies, null included.
     */
    override fun invoke(scope: ColumnScope?, composer: Composer?, changed: Int?) = com.allevex.app.ui.screens.home.homeProjectComponents4(colors, expanded, selected, title, onSelect, subtitle, project, id, onClick, enabled, onLongClick, scope, composer, changed)
}
