/*
 * Bundles the arguments for sessionMessagesContent and hands them over whenever the resulting
 * two-argument function is called with a Composer and a changed flag. Every field is fixed at
 * construction, including the lists, maps and callbacks, so passing different values needs a new
 * instance. The class adds no logic of its own and only fits the long parameter list of
 * sessionMessagesContent into the Function2 shape.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import com.allevex.app.feature.sessiondetail.SessionDetailController
import com.allevex.app.feature.sessiondetail.TimelineMessage
import kotlin.jvm.functions.Function2

/**
 * Captures the inputs of sessionMessagesContent, including four extra Int values (changed,
 * changed1, changed2, default) that are forwarded unchanged next to the changed passed to invoke.
 */
class SessionMessagesLambda29(
    val content: @Composable () -> Unit,
    val rows: List<TimelineEntry>,
    val rowContent: @Composable (TimelineEntry) -> Unit,
    val onTap: (TimelineEntry) -> Unit,
    val messages: List<TimelineMessage>,
    val showHeader: Boolean,
    val headerTitle: String,
    val sessionTitle: String?,
    val controller: SessionDetailController,
    val onDismiss: (String, String, String?) -> Unit,
    val maxLines: Int,
    val minLines: Int,
    val label: String,
    val enabled: Boolean,
    val actions: List<TimelineAssetAction>?,
    val selected: Boolean,
    val keys: Set<String>,
    val lookup: Map<Int, String?>,
    val spacing: Dp,
    val compact: Boolean,
    val visible: Boolean,
    val onClick: () -> Unit,
    val onChange: (String) -> Unit,
    val onSubmit: (String) -> Unit,
    val onFocus: (Boolean) -> Unit,
    val onBlur: (String) -> Unit,
    val onLongPress: ((String) -> Unit)?,
    val onSwipe: ((String, String, String?) -> Unit)?,
    val changed: Int,
    val changed1: Int,
    val changed2: Int,
    val default: Int,
) : Function2<Composer?, Int, Unit> {
  override fun invoke(
    composer: Composer?,
    changed: Int,
  ) {
    // Arguments go by position, so maxLines and minLines, both Int, and the (String) -> Unit
    // callbacks onChange, onSubmit and onBlur must keep this order to reach the matching
    // parameters.
    sessionMessagesContent(
        content,
        rows,
        rowContent,
        onTap,
        messages,
        showHeader,
        headerTitle,
        sessionTitle,
        controller,
        onDismiss,
        maxLines,
        minLines,
        label,
        enabled,
        actions,
        selected,
        keys,
        lookup,
        spacing,
        compact,
        visible,
        onClick,
        onChange,
        onSubmit,
        onFocus,
        onBlur,
        onLongPress,
        onSwipe,
        changed,
        changed1,
        changed2,
        default,
        composer,
        changed,
    )
  }
}
