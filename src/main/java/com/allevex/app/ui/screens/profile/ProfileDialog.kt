/*
 * Provides the shared building blocks of the profile dialogs: a rounded card that puts a title
 * above caller-supplied content, a single-line outlined text field that can mask its input, an
 * error line, and a rounded action button. All of them take their colors from LocalAAColors.
 * Callers place fields, hints and buttons inside the card's content lambda, where the column
 * spaces them 12 dp apart.
 */
package com.allevex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable

/** A rounded dialog card with a [title] above [content]. */
@Composable
internal fun ProfileDialog(title: String, onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val colors = LocalAAColors.current
    // Dialog calls onDismiss on a back press or outside tap, and the dialog stays on screen until
    // the caller stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        // Clip comes before background so the fill follows the rounded corners, and padding comes
        // last so the content sits inside the filled area.
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(colors.dialogSurface).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, color = colors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            // The content runs in the column's scope, so each child it adds gets the same 12 dp
            // gap after the title.
            content()
        }
    }
}

/**
 * With password set, the field shows masked characters, but onValueChange still receives the plain
 * text.
 */
@Composable
internal fun ProfileTextField(value: String, label: String, password: Boolean = false, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
    )
}

/** An error line inside a profile dialog. */
@Composable
internal fun ProfileDialogHint(text: String) {
    Text(text, color = LocalAAColors.current.errorText, fontSize = 13.sp, lineHeight = 18.sp)
}

@Composable
internal fun ProfileDialogButton(
    text: String,
    primary: Boolean = false,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val colors = LocalAAColors.current
    // The 44 dp minimum height is set before the padding, so it covers the whole button. The alpha
    // follows the background, so a disabled button fades as a whole to 45%.
    Box(
        modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (primary) colors.primaryAction else colors.secondaryActionSurface)
            .noRippleClickable(enabled, onClick)
            .alpha(if (enabled) 1f else .45f)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = if (primary) colors.onPrimaryAction else colors.ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}
