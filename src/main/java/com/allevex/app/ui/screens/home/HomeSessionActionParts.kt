package com.allevex.app.ui.screens.home

import android.content.Context
import android.widget.EditText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.allevex.app.R
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.AlleVexColors
import kotlin.math.roundToInt

/** Rename dialog body with hoisted name and error state: the field, its error and the two buttons. */
@Suppress("LongParameterList")
internal fun homeSessionActionsLambda10(
    renameShape: RoundedCornerShape, dialogSurface: Long, colors: AlleVexColors, inputSurface: Long, enabled: Boolean,
    nameState: MutableState<String>, session: AgentSession, fieldErrorState: MutableState<String?>, titleRequired: String,
    onSave: (String) -> Unit, saveButtonBorder: Long, onDismiss: () -> Unit, isSaving: Boolean, composer: Composer, changed: Int,
) {
    runComposable(composer, changed) {
        Column(
            modifier = Modifier
                .padding(horizontal = 22.dp)
                .widthIn(max = 380.dp)
                .shadow(
                    elevation = 34.dp,
                    shape = renameShape,
                    clip = false,
                    ambientColor = Color(0x33000000),
                    spotColor = Color(0x33000000),
                )
                .clip(renameShape)
                .background(Color(dialogSurface.toULong()))
                .border(1.dp, colors.border, renameShape)
                .padding(22.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.home_rename_session),
                color = colors.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 29.sp,
            )
            val inputShape = RoundedCornerShape(16.dp)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clip(inputShape)
                    .background(Color(inputSurface.toULong()))
                    .border(1.dp, colors.border, inputShape)
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AndroidView(
                    factory = HomeSessionActionsLambda15(colors, enabled, session, titleRequired, onSave, nameState, fieldErrorState).cast(),
                    modifier = Modifier.weight(1f),
                    update = HomeSessionActionsLambda16(colors, enabled, session, titleRequired, onSave, nameState, fieldErrorState),
                )
            }
            fieldErrorState.value?.let { message ->
                Text(
                    text = message,
                    color = colors.errorText,
                    fontSize = 13.sp,
                    lineHeight = 17.sp,
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                HomeDialogButton(
                    label = stringResource(R.string.common_cancel),
                    background = Color(saveButtonBorder.toULong()),
                    textColor = colors.ink,
                    modifier = Modifier.weight(1f),
                    onClick = onDismiss,
                )
                HomeDialogButton(
                    label = stringResource(R.string.common_save),
                    background = colors.primaryAction.copy(
                        alpha = if (nameState.value == session.title || isSaving) 0.38f else 1f,
                    ),
                    textColor = colors.onPrimaryAction,
                    modifier = Modifier.weight(1f),
                    onClick = HomeSessionActionsLambda17(enabled, session, titleRequired, onSave, nameState, fieldErrorState),
                )
            }
        }
    }
}

/** Builds the rename field; its Done action submits through [homeSessionActionsLambda17]. */
@Suppress("LongParameterList")
internal fun homeSessionActionsLambda15(
    colors: AlleVexColors, enabled: Boolean, session: AgentSession, titleRequired: String, onSave: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>, editContext: Context,
): EditText? = EditText(editContext).apply {
    configureRenameInput(colors.ink, HomeSessionActionsLambda17(enabled, session, titleRequired, onSave, nameState, fieldErrorState))
    setText(nameState.value)
    setSelection(text.length)
    addTextChangedListener(HomeRenameSessionDialogTextWatcher(nameState, fieldErrorState))
    // Focus is requested twice. The first post places the caret without forcing the keyboard. The
    // second, 180 ms later, asks for the keyboard with SHOW_FORCED.
    post { focusAtTextEnd(editContext) }
    postDelayed({ focusAtTextEnd(editContext, showKeyboard = true) }, 180)
}

@Suppress("LongParameterList")
internal fun homeSessionActionsLambda16(
    colors: AlleVexColors, enabled: Boolean, session: AgentSession, titleRequired: String, onSave: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>, input: EditText,
) {
    input.configureRenameInput(colors.ink, HomeSessionActionsLambda17(enabled, session, titleRequired, onSave, nameState, fieldErrorState))
    if (input.text.toString() != nameState.value) {
        input.setText(nameState.value)
        input.setSelection(input.text.length)
        input.bringPointIntoView(input.selectionEnd)
    }
}

/**
 * Submit: a submit while saving, or with the unchanged title, is ignored silently. Only an exactly
 * empty title is rejected, so a whitespace-only title reaches onSave.
 */
internal fun homeSessionActionsLambda17(
    enabled: Boolean, session: AgentSession, titleRequired: String, onSave: (String) -> Unit,
    nameState: MutableState<String>, fieldErrorState: MutableState<String?>,
) {
    // A submit while saving, or with the unchanged title, is ignored silently: onSave is not
    // called and no error is shown. Only an exactly empty title is rejected, so a
    // whitespace-only title reaches onSave.
    if (!enabled || nameState.value == session.title) return
    if (nameState.value.isEmpty()) {
        fieldErrorState.value = titleRequired
        return
    }
    onSave(nameState.value)
}

/** The pressed row lifted above the scrim and the action card beside it, placed in the viewport. */
@Suppress("LongParameterList")
internal fun homeSessionActionsLambda13(
    density: Density, rect: Rect?, menuWidthPx: Float, menuHeightPx: Float, menuGapPx: Float, screenPaddingPx: Float,
    rowClipShape: RoundedCornerShape, rowBackground: Long, menu: HomeSessionActionMenu, onRename: () -> Unit,
    onTogglePinned: () -> Unit, onToggleArchived: () -> Unit, isDarkTheme: Boolean, scope: BoxWithConstraintsScope,
    composer: Composer, changed: Int,
) {
    val rowRect = rect!!
    with(scope) {
        runComposable(composer, changed) {
            val viewportWidthPx = with(density) { maxWidth.toPx() }
            val viewportHeightPx = with(density) { maxHeight.toPx() }
            // The menu stays inside the 18 dp padding; a viewport narrower than 252 dp plus 2 × 18 dp
            // keeps it at the left padding. For example, a row at left 0 puts the menu at 120 px,
            // then raises it to the 18 dp padding if that is larger.
            val menuLeftPx = (rowRect.left + 120f).coerceIn(
                minimumValue = screenPaddingPx,
                maximumValue = (viewportWidthPx - menuWidthPx - screenPaddingPx).coerceAtLeast(screenPaddingPx),
            )
            // Show the menu below the row, or above it when it would run past the viewport.
            val menuTopPx = if (rowRect.bottom + menuGapPx + menuHeightPx + screenPaddingPx <= viewportHeightPx) {
                rowRect.bottom + menuGapPx
            } else {
                (rowRect.top - menuHeightPx - menuGapPx).coerceAtLeast(screenPaddingPx)
            }

            Box(
                modifier = Modifier
                    .offset {
                        // The pressed row is redrawn at its exact bounds above the scrim, so it
                        // appears lifted out of the dimmed list.
                        IntOffset(rowRect.left.roundToInt(), rowRect.top.roundToInt())
                    }
                    .width(with(density) { (rowRect.right - rowRect.left).toDp() })
                    .height(with(density) { (rowRect.bottom - rowRect.top).toDp() })
                    .shadow(
                        elevation = 18.dp,
                        shape = rowClipShape,
                        clip = false,
                        ambientColor = Color(0x22000000),
                        spotColor = Color(0x22000000),
                    )
                    .clip(rowClipShape)
                    .background(Color(rowBackground.toULong())),
            ) {
                if (menu.projectView) {
                    HomeProjectSessionRow(
                        menu.session,
                        !(menu.session.pinned && !menu.session.archived),
                        {},
                        {},
                    )
                } else {
                    HomeSessionHighlightRow(
                        session = menu.session,
                        contextLabel = menu.contextLabel,
                        isDarkTheme = isDarkTheme,
                    )
                }
            }

            HomeSessionActionMenuCard(
                session = menu.session,
                modifier = Modifier.offset(
                    {
                        IntOffset(menuLeftPx.roundToInt(), menuTopPx.roundToInt())
                    },
                ),
                onRename = onRename,
                onTogglePinned = onTogglePinned,
                onToggleArchived = onToggleArchived,
            )
        }
    }
}
