package com.allevex.app.app

import android.net.Uri
import androidx.compose.runtime.Composable
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.update.AppUpdateViewModel

// Runs AlleVexApp again with the arguments kept for its recompose scope.
@Composable
fun AlleVexAppContent(
    appearanceMode: String,
    languageMode: String,
    sidebarViewMode: String,
    onAppearanceModeChange: (String) -> Unit,
    onLanguageModeChange: (String) -> Unit,
    onSidebarViewModeChange: (String) -> Unit,
    uri: Uri,
    onUriConsumed: () -> Unit,
    webLoginViewModel: WebLoginViewModel,
    appUpdateViewModel: AppUpdateViewModel,
    onOpenExternalUrl: (String) -> Unit,
) {
    // Arguments go by position, so their order must match AlleVexApp's parameters; swapping
    // two String values or two String callbacks would still compile.
    AlleVexApp(
        appearanceMode,
        languageMode,
        sidebarViewMode,
        onAppearanceModeChange,
        onLanguageModeChange,
        onSidebarViewModeChange,
        uri,
        onUriConsumed,
        webLoginViewModel,
        appUpdateViewModel,
        onOpenExternalUrl,
    )
}
