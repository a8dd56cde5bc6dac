/*
 * Returns a Uri callback that launches the avatar upload on the given scope and keeps avatarBusy
 * true while it runs. On success it stores the returned account, and it reports every outcome
 * through onNotice, whose Boolean flags an error.
 */
package com.allevex.app.ui.screens.profile

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.allevex.app.R
import com.allevex.app.api.AuthMeResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reads the picked image as a data URL and uploads it as the new avatar.
internal fun ProfileSettingsPickerLambda(
    scope: CoroutineScope,
    avatarBusy: MutableState<Boolean>,
    onNotice: (String, Boolean) -> Unit,
    context: Context,
    onUpdateAvatar: suspend (String) -> Result<AuthMeResponse>,
    accountState: MutableState<AuthMeResponse?>,
): (Uri) -> Unit = { uri ->
    scope.launch {
        avatarBusy.value = true
        // A read error thrown here becomes null and takes the failure branch.
        val dataUrl = runCatching { avatarDataUrl(context, uri) }.getOrNull()
        if (dataUrl == null) {
            onNotice(context.getString(R.string.profile_avatar_read_failed), true)
            // Cleared here because the early return skips the reset at the end.
            avatarBusy.value = false
            return@launch
        }
        val result = onUpdateAvatar(dataUrl)
        result.onSuccess { updated ->
            accountState.value = updated
            onNotice(context.getString(R.string.profile_avatar_updated), false)
        }
        result.onFailure { error ->
            onNotice(
                error.message ?: context.getString(R.string.profile_avatar_update_failed),
                true,
            )
        }
        avatarBusy.value = false
    }
}
