package com.allevex.app.ui.screens.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.R
import com.allevex.app.navigation.AppDestination
import com.allevex.app.ui.designsystem.AlleVexTheme
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.ScreenScaffold
import com.allevex.app.ui.designsystem.noRippleClickable

/** The signed-out start: one button per sign-in method. */
@Composable
fun LoginMethodsScreen(navigate: (AppDestination) -> Unit) {
    val colors = LocalAAColors.current
    ScreenScaffold {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp)
                .padding(top = 120.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Image(
                    painter = painterResource(R.drawable.ic_brand_logo),
                    contentDescription = null,
                    modifier = Modifier.size(56.dp).clip(RoundedCornerShape(14.dp)),
                )
                Text(
                    text = stringResource(R.string.app_name),
                    color = colors.ink,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(text = stringResource(R.string.auth_choose_login), color = colors.muted, fontSize = 14.sp)
            }
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                LoginMethodButton(
                    text = stringResource(R.string.auth_continue_in_web),
                    primary = true,
                    enabled = true,
                    onClick = { navigate(AppDestination.LoginMethods) },
                )
                LoginMethodButton(
                    text = stringResource(R.string.auth_continue_qr),
                    primary = false,
                    enabled = true,
                    onClick = { navigate(AppDestination.QrLogin) },
                )
                LoginMethodButton(
                    text = stringResource(R.string.auth_enterprise_login),
                    primary = false,
                    enabled = true,
                    onClick = { navigate(AppDestination.ServerSetup) },
                )
            }
        }
    }
}

/** A full-width sign-in action; the primary one is filled. */
@Composable
fun LoginMethodButton(text: String, primary: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val colors = LocalAAColors.current
    val shape = RoundedCornerShape(14.dp)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(shape)
            .background(if (primary) colors.primaryAction else colors.secondaryActionSurface)
            .border(1.dp, if (primary) colors.primaryAction else colors.border, shape)
            .noRippleClickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = when {
                !enabled -> colors.faint
                primary -> colors.onPrimaryAction
                else -> colors.ink
            },
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

/** A one-line input with a leading icon; [onSubmit] runs on the keyboard's done action. */
@Composable
fun AuthInputRow(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    icon: ImageVector,
    isEnabled: Boolean,
    isPassword: Boolean = false,
    keyboardType: KeyboardType = KeyboardType.Text,
    onSubmit: (() -> Unit)? = null,
) {
    val colors = LocalAAColors.current
    val shape = RoundedCornerShape(14.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clip(shape)
            .background(colors.raisedSurface)
            .border(1.dp, colors.border, shape)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = colors.muted)
        Box(Modifier.weight(1f)) {
            if (value.isEmpty()) Text(label, color = colors.faint, fontSize = 15.sp)
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = isEnabled,
                singleLine = true,
                textStyle = TextStyle(color = colors.ink, fontSize = 15.sp),
                cursorBrush = SolidColor(colors.ink),
                visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = if (onSubmit != null) ImeAction.Done else ImeAction.Next,
                ),
                keyboardActions = KeyboardActions(onDone = { onSubmit?.invoke() }),
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Preview
@Composable
private fun LoginMethodsLightPreview() {
    AlleVexTheme("light", `ComposableSingletons$AuthScreensKt`.`lambda$-1831686540` as @Composable () -> Unit)
}

@Preview(uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES)
@Composable
private fun LoginMethodsDarkPreview() {
    AlleVexTheme("dark", `ComposableSingletons$AuthScreensKt`.`lambda$-687878150` as @Composable () -> Unit)
}
