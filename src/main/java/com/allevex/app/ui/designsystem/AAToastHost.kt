package com.allevex.app.ui.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Shows the toasts of [hostState]; an [AAToastVisuals] with isError uses the error colours. */
@Composable
fun AAToastHost(hostState: SnackbarHostState, modifier: Modifier = Modifier) {
    val colors = LocalAAColors.current
    SnackbarHost(hostState, modifier) { data ->
        val error = (data.visuals as? AAToastVisuals)?.isError == true
        Text(
            data.visuals.message,
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (error) colors.errorText else colors.primaryAction)
                .padding(horizontal = 16.dp, vertical = 11.dp),
            color = colors.onPrimaryAction,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 19.sp,
        )
    }
}
