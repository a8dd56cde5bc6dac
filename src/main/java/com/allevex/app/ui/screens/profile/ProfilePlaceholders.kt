package com.allevex.app.ui.screens.profile

import androidx.compose.runtime.Composable
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.feature.update.AppUpdateViewModel

// The profile and settings host that Home opens; the [profile] issue replaces this file.
@Composable
fun ProfileSettingsScreen(
    userId: String,
    role: String,
    serverUrl: String,
    appearanceMode: String,
    languageMode: String,
    sidebarViewMode: String,
    appUpdateViewModel: AppUpdateViewModel,
    onAppearanceModeChange: (String) -> Unit,
    onLanguageModeChange: (String) -> Unit,
    onSidebarViewModeChange: (String) -> Unit,
    onLoadAccount: suspend () -> Result<AuthMeResponse>,
    onLoadAccountAuthConfig: suspend () -> Result<AuthConfigResponse>,
    onUpdateDisplayName: suspend (String) -> Result<AuthMeResponse>,
    onSendEmailCode: suspend (String) -> Result<EmailCodeResponse>,
    onBindEmail: suspend (String, String?) -> Result<AuthMeResponse>,
    onUpdateAvatar: suspend (String) -> Result<AuthMeResponse>,
    onClearAvatar: suspend () -> Result<AuthMeResponse>,
    onChangePassword: suspend (String) -> Result<Unit>,
    onSignOut: () -> Unit,
    onOpenArchivedProjects: () -> Unit,
    onDismiss: () -> Unit,
) {
}
