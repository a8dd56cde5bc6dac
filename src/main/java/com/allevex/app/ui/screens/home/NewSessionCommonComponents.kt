/*
 * Provides three small tappable controls for the quick new-session panel: a 30dp pill row, a 36dp
 * circle button and a full-width start button. Each one clips to its shape, paints a fill chosen
 * from a selected or enabled flag, and routes taps through noRippleClickable to the caller's
 * callback. Theme colors are read from LocalAAColors during composition, and the file-level border
 * colors are shared by the pill and the circle button.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.allevex.app.ui.designsystem.ForwardGlyph
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.noRippleClickable

/**
 * 快速新建面板共享的胶囊/圆按钮小组件。
 */

// 胶囊/圆按钮的描边与未选中底色。
private val PillSelectedBorder = Color(0xFF27272A)
private val PillUnselectedBorder = Color(0xFFECECEC)
/**
 * Only SmallPill uses this fill and the unselected border above, while CircleMiniButton uses its
 * own unselected colors.
 */
private val PillUnselectedFill = Color(0xFFFBFBFB)

/**
 * Unlike the other two controls, the enabled flag is handed to noRippleClickable itself rather
 * than checked inside the click lambda.
 */
@Composable
fun SmallPill(
    selected: Boolean,
    onClick: () -> Unit,
    enabled: Boolean = true,
    content: @Composable RowScope.() -> Unit,
) {
    // 选中态用 AAColors.subtle 填色，未选中态用浅灰底。
    val fill = if (selected) LocalAAColors.current.subtle else PillUnselectedFill
    // Modifier order matters here: clip comes before background so the fill stays inside the
    // circle shape. Padding comes last, so it insets only the content and the tap area still
    // covers the whole pill.
    Row(
        modifier = Modifier
            .height(30.dp)
            .clip(CircleShape)
            .background(fill)
            .border(
                width = 1.dp,
                color = if (selected) PillSelectedBorder else PillUnselectedBorder,
                shape = CircleShape,
            )
            .noRippleClickable(enabled, onClick)
            .padding(horizontal = 10.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Content runs in a RowScope, so children sit 5dp apart and are vertically centred in the
        // fixed 30dp height.
        content()
    }
}

/**
 * 36dp 圆按钮，可嵌在胶囊内。
 *
 * 选中态用 `AAColors.subtle` 填色，未选中态白底；描边随选中态切换。
 * 不可用时点击不响应。
 */
@Composable
fun CircleMiniButton(
    selected: Boolean,
    enabled: Boolean = true,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val fill = if (selected) LocalAAColors.current.subtle else Color.White
    // This unselected border is inline here and differs from PillUnselectedBorder.
    val border = if (selected) PillSelectedBorder else Color(0xFFE8E8E8)
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(fill)
            .border(width = 1.dp, color = border, shape = CircleShape)
            .noRippleClickable {
                // A disabled button still takes the tap but ignores it, and it looks the same
                // because fill and border depend only on selected.
                if (enabled) onClick()
            },
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/**
 * 下栏"开始聊"按钮。
 *
 * 底色为 `AAColors.primaryAction`（不可用时 45% 透明度），文字与右侧
 * [ForwardGlyph] 用 `AAColors.onPrimaryAction`。
 */
@Composable
fun StartChatButton(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalAAColors.current
    // When disabled, only the background fades, for example to 0.45 alpha. The label and glyph
    // keep full onPrimaryAction color.
    val bg = colors.primaryAction.copy(alpha = if (enabled) 1f else 0.45f)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(bg)
            .noRippleClickable {
                // As in CircleMiniButton, a disabled tap is swallowed without calling onClick.
                if (enabled) onClick()
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            color = colors.onPrimaryAction,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            lineHeight = 20.sp,
        )
        // Arrangement.Center centres the label, this 8dp gap and the glyph as one group.
        Spacer(Modifier.width(8.dp))
        ForwardGlyph(
            color = colors.onPrimaryAction,
        )
    }
}
