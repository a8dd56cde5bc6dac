/*
 * Builds the action UI for one session on the home screen: a dimmed full-screen overlay that
 * closes on a tap, a menu card with rename, archive and pin rows, and a rename dialog. The overlay
 * turns the card's fixed dp size into pixels and hands those numbers, the row's bounds and the
 * callbacks to its content, which places the card. Both the card and the dialog choose their
 * colours and icons by comparing the theme canvas with one colour. The rename dialog keeps the
 * edited name and the error message in state keyed by the session id. The EditText helpers set up
 * a single-line input that submits on the keyboard's Done key and put the caret at the end of the
 * text.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import android.graphics.Typeface
import android.text.InputType
import android.util.TypedValue
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.allevex.app.R
import com.allevex.app.model.AgentSession
import com.allevex.app.ui.designsystem.LocalAAColors

/**
 * Draws a scrim over the whole screen, and a tap on the scrim calls onDismiss.
 */
@Composable
fun HomeSessionActionOverlay(
    menu: HomeSessionActionMenu,
    onDismiss: () -> Unit,
    onRename: () -> Unit,
    onTogglePinned: () -> Unit,
    onToggleArchived: () -> Unit,
) {
    val colors = LocalAAColors.current
    // The dark theme is recognised by its canvas colour.
    val isDarkTheme = colors.canvas == Color(0xFF09090B)
    val density = LocalDensity.current
    // Screen bounds of the session row that was acted on, used as the anchor for placing the menu.
    val rowRect = menu.rowBounds
    // These two sizes must match the width and height set in HomeSessionActionMenuCard, or any
    // position worked out from them will be off. At density 2.0 they give 504 by 336 px.
    val menuWidthPx = with(density) { 252.dp.toPx() }
    val menuHeightPx = with(density) { 168.dp.toPx() }
    val menuGapPx = with(density) { 10.dp.toPx() }
    val screenPaddingPx = with(density) { 18.dp.toPx() }
    val rowClipShape = RoundedCornerShape(15.dp)
    val rowBackground = if (isDarkTheme) Color(0xFF202020) else Color.White
    val scrimColor = if (isDarkTheme) Color(0x99000000) else Color(0x66000000)

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(scrimColor)
            .pointerInput(Unit) {
                detectTapGestures(onTap = { onDismiss() })
            },
        content = HomeSessionActionsLambda13(
            density, rowRect, menuWidthPx, menuHeightPx, menuGapPx, screenPaddingPx, rowClipShape,
            rowBackground.value.toLong(), menu, onRename, onTogglePinned, onToggleArchived, isDarkTheme,
        ).cast(),
    )
}

@Composable
fun HomeSessionHighlightRow(
    session: AgentSession,
    contextLabel: String,
    isDarkTheme: Boolean,
) {
    val primaryText = Color(if (isDarkTheme) 0xFFE4E4E7 else 0xFF1F201D)
    val secondaryText = Color(if (isDarkTheme) 0xFFA1A1AA else 0xFF8E918A)
    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        HomeSessionRowContent(
            session,
            contextLabel,
            primaryText,
            secondaryText,
        )
    }
}

/**
 * Fixed 252 by 168 dp card. The three 50 dp rows and 7 dp of padding above and below take 164 dp,
 * which fits. The shadow comes first, with clip off, so clipping does not cut it. The border is
 * drawn after the background, so it sits on top.
 */
@Composable
internal fun HomeSessionActionMenuCard(
    session: AgentSession,
    modifier: Modifier = Modifier,
    onRename: () -> Unit,
    onTogglePinned: () -> Unit,
    onToggleArchived: () -> Unit,
) {
    val colors = LocalAAColors.current
    val isDarkTheme = colors.canvas == Color(0xFF09090B)
    val menuBackground = if (isDarkTheme) Color(0xFF181818) else Color.White
    val menuBorder = Color(if (isDarkTheme) 0xFF2D2D2F else 0xFFEFEDE9)
    val menuShadow = if (isDarkTheme) Color(0x80000000) else Color(0x1A000000)
    val actionTextColor = Color(if (isDarkTheme) 0xFFF4F4F5 else 0xFF2F302D)
    val menuShape = RoundedCornerShape(22.dp)

    Column(
        modifier = modifier
            .width(252.dp)
            .height(168.dp)
            .shadow(
                elevation = 34.dp,
                shape = menuShape,
                clip = false,
                ambientColor = menuShadow,
                spotColor = menuShadow,
            )
            .clip(menuShape)
            .background(menuBackground)
            .border(1.dp, menuBorder, menuShape)
            .padding(vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        HomeSessionActionMenuRow(
            label = stringResource(R.string.home_rename),
            iconRes = if (isDarkTheme) {
                R.drawable.ic_session_action_rename_white
            } else {
                R.drawable.ic_session_action_rename_black
            },
            textColor = actionTextColor,
            onClick = onRename,
        )
        // The label follows the current state, so an archived session shows Unarchive. The icon is
        // the same in both states.
        HomeSessionActionMenuRow(
            label = stringResource(if (session.archived) R.string.home_unarchive else R.string.home_archive),
            iconRes = if (isDarkTheme) {
                R.drawable.ic_session_action_archive_white
            } else {
                R.drawable.ic_session_action_archive_black
            },
            textColor = actionTextColor,
            onClick = onToggleArchived,
        )
        // Pinned sessions show Unpin and others show Pin. The unpin drawable is used for both
        // labels.
        HomeSessionActionMenuRow(
            label = stringResource(if (session.pinned) R.string.home_unpin else R.string.home_pin),
            iconRes = if (isDarkTheme) {
                R.drawable.ic_session_action_unpin_white
            } else {
                R.drawable.ic_session_action_unpin_black
            },
            textColor = actionTextColor,
            onClick = onTogglePinned,
        )
    }
}

/**
 * One menu row with a 50 dp tap target, no ripple indication and its own remembered interaction
 * source. Padding is applied after clickable, so the padded edges also respond to taps.
 */
@Composable
private fun HomeSessionActionMenuRow(
    label: String,
    iconRes: Int,
    textColor: Color,
    onClick: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp,
        )
        Image(
            painter = painterResource(id = iconRes),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
    }
}

/**
 * Full-width-capable rename dialog. It passes the state holders, colours and callbacks to its
 * content, which reads and updates them.
 */
@Composable
fun HomeRenameSessionDialog(
    session: AgentSession,
    initialError: String?,
    isSaving: Boolean,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    val colors = LocalAAColors.current
    val isDarkTheme = colors.canvas == Color(0xFF09090B)
    val renameShape = RoundedCornerShape(26.dp)
    val dialogSurface = colors.dialogSurface
    val inputSurface = Color(if (isDarkTheme) 0xFF09090B else 0xFFF7F7F7)
    val saveButtonBorder = colors.secondaryActionSurface
    val sessionId = session.id
    // Starts from the session's title and resets only when the session id changes, so edits
    // survive recomposition.
    val nameState = remember(sessionId) { mutableStateOf(session.title) }
    // Keyed on initialError as well, so a new error from the caller replaces any local message.
    val fieldErrorState = remember(sessionId, initialError) { mutableStateOf(initialError) }
    // Resolved during composition and passed on as a plain string.
    val titleRequiredText = stringResource(R.string.home_title_required)

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
        content = HomeSessionActionsLambda10(
            renameShape, dialogSurface.value.toLong(), colors, inputSurface.value.toLong(), !isSaving, nameState, session,
            fieldErrorState, titleRequiredText, onSave, saveButtonBorder.value.toLong(), onDismiss, isSaving,
        ).cast(),
    )
}

/**
 * Shortens long titles. Example: "Fix bug in the parser" (21 chars) is cut to its first 15 chars,
 * "Fix bug in the ". The trailing space is trimmed and "..." is added, giving "Fix bug in the...".
 */
fun String.sessionDisplayTitle(): String {
    // Titles of exactly 15 chars or fewer come back unchanged.
    if (length <= SESSION_TITLE_DISPLAY_MAX_CHARS) return this
    return take(SESSION_TITLE_DISPLAY_MAX_CHARS).trimEnd() + "..."
}

/**
 * Single line with horizontal scrolling, so long names scroll instead of wrapping. The transparent
 * background, zero padding and zero minimum heights leave sizing and look to the Compose container
 * around it.
 */
internal fun EditText.configureRenameInput(inputTextColor: Color, onSubmit: () -> Unit) {
    isFocusable = true
    isFocusableInTouchMode = true
    isSingleLine = true
    setHorizontallyScrolling(true)
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    setTextColor(inputTextColor.toArgb())
    setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
    setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
    gravity = Gravity.CENTER_VERTICAL
    includeFontPadding = false
    // TextView's minHeight and View's minimumHeight are separate limits, so both are cleared.
    minHeight = 0
    minimumHeight = 0
    setPadding(0, 0, 0, 0)
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
    imeOptions = EditorInfo.IME_ACTION_DONE
    // Returns true only for Done, after calling onSubmit, which consumes the event. Any other
    // action returns false and keeps its default handling.
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onSubmit()
            true
        } else {
            false
        }
    }
}

/**
 * Focuses the field and moves the caret to the end, then repeats this in a posted block. That
 * block runs after the work already queued on the UI thread, so scrolling to the caret and asking
 * for the keyboard happen once layout is in place.
 */
internal fun EditText.focusAtTextEnd(context: Context, showKeyboard: Boolean = false) {
    requestFocus()
    setSelection(text.length)
    post {
        setSelection(text.length)
        bringPointIntoView(selectionEnd)
        val inputMethodManager = context.getSystemService(InputMethodManager::class.java)
        // SHOW_FORCED is used when showKeyboard is true and SHOW_IMPLICIT otherwise. If there is
        // no input method manager, the call is skipped.
        inputMethodManager?.showSoftInput(
            this,
            if (showKeyboard) InputMethodManager.SHOW_FORCED else InputMethodManager.SHOW_IMPLICIT,
        )
    }
}

/**
 * Fixed 50 dp tall button with a rounded clipped background and no ripple. Its width comes from
 * the caller's modifier.
 */
@Composable
internal fun HomeDialogButton(
    label: String,
    background: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val buttonShape = RoundedCornerShape(16.dp)
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier = modifier
            .height(50.dp)
            .clip(buttonShape)
            .background(background)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = textColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 19.sp,
        )
    }
}

/**
 * Used for both the length check and the cut in sessionDisplayTitle, so results are at most 18
 * chars including the "...".
 */
private const val SESSION_TITLE_DISPLAY_MAX_CHARS = 15
