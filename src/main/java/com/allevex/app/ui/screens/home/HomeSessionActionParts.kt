package com.allevex.app.ui.screens.home

import android.content.Context
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.allevex.app.R
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.AlleVexColors
import kotlin.math.roundToInt

/** Rename dialog body with hoisted name and error state: the field, its error and the two buttons. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeSessionActionsLambda10(
    shape: RoundedCornerShape, containerColor: Long, colors: AlleVexColors, contentColor: Long, enabled: Boolean,
    nameState: MutableState<String>, session: AgentSession, fieldErrorState: MutableState<String?>, sessionName: String,
    onConfirm: (String) -> Unit, titleColor: Long, onDismiss: () -> Unit, isBusy: Boolean, composer: Composer, changed: Int,
) {
    runComposable(composer, changed) {
        Column(Modifier.clip(shape).background(Color(containerColor.toULong())).padding(22.dp)) {
            Text(stringResource(R.string.home_rename_session), color = Color(titleColor.toULong()))
            AndroidView(
                factory = HomeSessionActionsLambda15(colors, enabled, session, sessionName, onConfirm, nameState, fieldErrorState).cast(),
                update = HomeSessionActionsLambda16(colors, enabled, session, sessionName, onConfirm, nameState, fieldErrorState),
            )
            fieldErrorState.value?.let { Text(it, color = colors.errorText) }
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
            TextButton(onClick = HomeSessionActionsLambda17(enabled && !isBusy, session, sessionName, onConfirm, nameState, fieldErrorState)) {
                Text(stringResource(R.string.common_save), color = Color(contentColor.toULong()))
            }
        }
    }
}

@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeSessionActionsLambda15(
    colors: AlleVexColors, enabled: Boolean, session: AgentSession, name: String, onValueChange: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>, context: Context,
): EditText? = EditText(context).apply {
    isSingleLine = true
    setText(nameState.value)
    addTextChangedListener(HomeRenameSessionDialogTextWatcher(nameState, fieldErrorState))
    homeSessionActionsLambda16(colors, enabled, session, name, onValueChange, nameState, fieldErrorState, this)
}

@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeSessionActionsLambda16(
    colors: AlleVexColors, enabled: Boolean, session: AgentSession, name: String, onValueChange: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>, editText: EditText,
) {
    editText.isEnabled = enabled
    editText.setTextColor(colors.ink.toArgb())
    if (editText.text.toString() != nameState.value) editText.setText(nameState.value)
}

/** Submit: an empty name shows the error, an unchanged one is ignored, otherwise the name goes to onValueChange. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeSessionActionsLambda17(
    enabled: Boolean, session: AgentSession, name: String, onValueChange: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>,
) {
    if (!enabled || nameState.value == session.title) return
    if (nameState.value.isEmpty()) {
        fieldErrorState.value = name
        return
    }
    onValueChange(nameState.value)
}

/** Session action card (rename, archive, delete) placed beside the pressed row. */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
internal fun homeSessionActionsLambda13(
    density: Density, rect: androidx.compose.ui.geometry.Rect?, left: Float, top: Float, right: Float, bottom: Float,
    shape: RoundedCornerShape, containerColor: Long, menu: HomeSessionActionMenu, onRename: () -> Unit, onArchive: () -> Unit,
    onDelete: () -> Unit, enabled: Boolean, scope: BoxWithConstraintsScope, composer: Composer, changed: Int,
) {
    runComposable(composer, changed) {
        Column(Modifier.offset { IntOffset(left.roundToInt(), top.roundToInt()) }.width(240.dp).clip(shape).background(Color(containerColor.toULong()))) {
            listOf(
                stringResource(R.string.home_rename) to onRename,
                stringResource(if (menu.session.archived) R.string.home_unarchive else R.string.home_archive) to onArchive,
                stringResource(R.string.common_delete) to onDelete,
            ).forEach { (label, action) ->
                Text(label, Modifier.fillMaxWidth().clickable(enabled = enabled, onClick = action).padding(horizontal = 18.dp, vertical = 12.dp))
            }
        }
    }
}
