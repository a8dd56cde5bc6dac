package com.allevex.app.ui.designsystem

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** One action row of an [AABottomSheet]; [destructive] draws it in the error colour. */
@Composable
fun AABottomSheetItem(
    label: String,
    onClick: () -> Unit,
    leadingIcon: ImageVector,
    description: String? = null,
    enabled: Boolean = true,
    destructive: Boolean = false,
) {
    val colors = LocalAAColors.current
    val tint = if (destructive) colors.errorText else colors.ink
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clip(RoundedCornerShape(12.dp))
            .noRippleClickable(enabled, onClick)
            .alpha(if (enabled) 1f else .45f)
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(leadingIcon, null, Modifier.size(20.dp), tint = tint)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(label, color = tint, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            description?.let { Text(it, color = colors.muted, fontSize = 13.sp, lineHeight = 17.sp) }
        }
    }
}
