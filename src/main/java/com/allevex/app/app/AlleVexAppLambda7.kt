/*
 * Resets the caller's signed-in UI state in place: it clears the selections and dialogs, closes
 * terminals, resets the web login and update view models, stops the loading flags, and calls
 * logout last.
 */
package com.allevex.app.app

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.auth.AuthController
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.terminal.RemoteTerminalPool
import com.allevex.app.feature.update.AppUpdateViewModel

/**
 * Clears all signed-in UI state and pending work, then signs out.
 */
fun clearStateAndSignOut(
    controller: AuthController,
    store: AuthSessionStore,
    appUpdateViewModel: AppUpdateViewModel,
    terminalPool: RemoteTerminalPool,
    webLoginViewModel: WebLoginViewModel,
    sessionsState: MutableState<SessionsState>,
    isRefreshingSessions: MutableState<Boolean>,
    projectsRequestVersion: MutableState<Long>,
    selectedDeviceId: MutableState<String?>,
    selectedSessionId: MutableState<String?>,
    selectedProjectId: MutableState<String?>,
    showSettings: MutableState<Boolean>,
    showUpdateDialog: MutableState<Boolean>,
    isSigningIn: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    loginUrl: MutableState<String?>,
    isLoadingDevices: MutableState<Boolean>,
) {
    // The device, project and session selections all become null, so no screen keeps pointing at
    // data from the old account.
    selectedDeviceId.value = null
    selectedProjectId.value = null
    selectedSessionId.value = null
    showSettings.value = false
    // Terminal connections are closed before logout, while the old session is still active.
    terminalPool.closeAll()
    webLoginViewModel.reset()
    appUpdateViewModel.resetAfterAuthChange()
    showUpdateDialog.value = false
    isSigningIn.value = false
    errorMessage.value = null
    loginUrl.value = null
    isLoadingDevices.value = false
    // The copy changes only isLoading and errorMessage, so the sessions data and hasLoaded keep
    // their current values.
    sessionsState.value = sessionsState.value.copy(
        isLoading = false,
        errorMessage = null,
    )
    isRefreshingSessions.value = false
    // The counter is incremented rather than reset, so its value after sign-out differs from every
    // value seen before; for example, 4 becomes 5.
    projectsRequestVersion.value = projectsRequestVersion.value + 1L
    // Logout runs only after all local state above has been cleared.
    controller.logout()
}
