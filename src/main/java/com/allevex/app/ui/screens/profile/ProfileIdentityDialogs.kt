/*
 * Compose dialogs for editing the profile nickname and binding an email address. Each dialog keeps
 * its draft input, a saving flag and an error message in remembered state. It runs the caller's
 * suspend callbacks in a coroutine scope tied to the composition and shows any failed Result as an
 * inline hint. While a request runs, input edits, Cancel and dismissal are ignored. The email
 * dialog first loads the auth config to learn whether a six-digit code is needed, and only then
 * offers code sending with a resend cooldown.
 */
package com.allevex.app.ui.screens.profile

import android.util.Patterns
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.allevex.app.R
import com.allevex.app.api.AuthConfigResponse
import com.allevex.app.api.AuthMeResponse
import com.allevex.app.api.EmailCodeResponse
import com.allevex.app.ui.designsystem.LocalAAColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Save is enabled only when the trimmed draft is 1 to 64 characters long: "  ab " trims to "ab"
 * (length 2) and passes, while an all-space draft trims to empty and stays disabled. On success
 * nothing changes here; only a failure writes back an error.
 */
@Composable
internal fun NicknameDialog(
    displayName: String,
    onDismiss: () -> Unit,
    onSave: suspend (String) -> Result<AuthMeResponse>
) {
    var draft by remember { mutableStateOf(displayName) }
    var saving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Resolved during composition because stringResource is composable and cannot be called from
    // inside the launched coroutine.
    val fallbackError = stringResource(R.string.profile_update_failed)
    val trimmed = draft.trim()
    ProfileDialog(stringResource(R.string.profile_edit_nickname), onDismiss = {
        if (!saving) onDismiss()
    }) {
        ProfileTextField(
            value = draft,
            label = stringResource(R.string.profile_nickname)
        ) {
            // Edits are dropped while saving, so the text being submitted cannot change
            // mid-request. Clearing the error hides a stale hint once the user types again.
            if (!saving) {
                draft = it
                error = null
            }
        }
        error?.let { ProfileDialogHint(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            ProfileDialogButton(stringResource(R.string.common_cancel), enabled = !saving, modifier = Modifier.weight(1f), onClick = onDismiss)
            ProfileDialogButton(
                text = stringResource(if (saving) R.string.common_saving else R.string.common_save),
                primary = true,
                enabled = trimmed.length in 1..64 && !saving,
                modifier = Modifier.weight(1f),
                onClick = {
                    scope.launch {
                        // Setting saving before the call disables both buttons and dismissal. The
                        // finally block resets it even if onSave throws or the coroutine is
                        // cancelled.
                        saving = true
                        try {
                            onSave(draft.trim()).exceptionOrNull()?.let {
                                error = it.message ?: fallbackError
                            }
                        } finally {
                            saving = false
                        }
                    }
                }
            )
        }
    }
}

/**
 * Collects an email and, when the loaded config demands it, a six-digit verification code. It then
 * hands both to onSave, with the code as null when none is required.
 */
@Composable
internal fun EmailBindingDialog(
    currentEmail: String,
    onDismiss: () -> Unit,
    onLoadConfig: suspend () -> Result<AuthConfigResponse>,
    onSendCode: suspend (String) -> Result<EmailCodeResponse>,
    onSave: suspend (String, String?) -> Result<AuthMeResponse>
) {
    var email by remember { mutableStateOf(currentEmail) }
    var code by remember { mutableStateOf("") }
    var config by remember { mutableStateOf<AuthConfigResponse?>(null) }
    var loadingConfig by remember { mutableStateOf(true) }
    // Incrementing this key restarts the config-loading effect below; the Retry button is its only
    // writer.
    var configRetry by remember { mutableIntStateOf(0) }
    var saving by remember { mutableStateOf(false) }
    var sent by remember { mutableStateOf(false) }
    // Seconds left before another code may be sent; 0 means sending is allowed.
    var cooldown by remember { mutableIntStateOf(0) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val fallbackError = stringResource(R.string.profile_update_failed)
    val validEmail = Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    val requiresCode = config?.emailVerificationRequired == true
    // For example, when a code is required and only five digits are entered, Save stays off. When
    // no code is required, the code field's content is ignored.
    val canSubmit = config != null &&
        validEmail &&
        !saving &&
        (!requiresCode || code.length == 6)
    // Runs once on entry with key 0 and again on each retry. On failure config stays null, which
    // makes the Retry branch appear.
    LaunchedEffect(configRetry) {
        loadingConfig = true
        error = null
        try {
            onLoadConfig().onSuccess { config = it }
                .exceptionOrNull()?.let { error = it.message ?: fallbackError }
        } finally {
            loadingConfig = false
        }
    }
    // Counts the resend cooldown down one second at a time
    LaunchedEffect(cooldown) {
        if (cooldown > 0) {
            delay(1000)
            // Each decrement changes the effect key, which relaunches it. A cooldown of 30
            // therefore ticks 30 times and stops at 0, where the effect does nothing.
            cooldown--
        }
    }
    ProfileDialog(stringResource(R.string.profile_bind_email), onDismiss = {
        if (!saving) onDismiss()
    }) {
        ProfileTextField(
            value = email,
            label = stringResource(R.string.profile_email)
        ) {
            // A new address clears the code and the sent notice, so a code typed for the old
            // address is not submitted with the new one. The cooldown is left running.
            if (!saving) {
                email = it
                code = ""
                sent = false
                error = null
            }
        }
        when {
            // Branch order matters: loading wins, then a failed load (config null), and only a
            // loaded config reaches the code policy.
            loadingConfig -> Text(
                text = stringResource(R.string.profile_loading_email_policy),
                color = LocalAAColors.current.muted
            )
            config == null -> ProfileDialogButton(
                text = stringResource(R.string.profile_retry),
                modifier = Modifier.fillMaxWidth(),
                onClick = { configRetry++ }
            )
            requiresCode -> {
                ProfileTextField(
                    value = code,
                    label = stringResource(R.string.profile_email_code)
                ) {
                    if (!saving) {
                        // Keeps only digits and at most six of them, so "a1b2c3" becomes "123" and
                        // a pasted "12345678" becomes "123456".
                        code = it.filter(Char::isDigit).take(6)
                    }
                }
                val sendText = if (cooldown > 0) {
                    stringResource(R.string.profile_resend_in, cooldown)
                } else {
                    stringResource(R.string.profile_send_code)
                }
                ProfileDialogButton(
                    text = sendText,
                    enabled = validEmail && !saving && cooldown == 0,
                    modifier = Modifier.fillMaxWidth(),
                    onClick = {
                        scope.launch {
                            // Sending reuses the saving flag, so Save, Cancel, edits and dismissal
                            // are blocked during the request too.
                            saving = true
                            error = null
                            try {
                                // coerceAtLeast(1) turns a retryAfter of 0 or below into 1, so the
                                // button always waits at least one second after a successful send.
                                onSendCode(email.trim()).fold(
                                    onSuccess = {
                                        cooldown = it.retryAfter.coerceAtLeast(1)
                                        sent = true
                                    },
                                    onFailure = { error = it.message ?: fallbackError }
                                )
                            } finally {
                                saving = false
                            }
                        }
                    }
                )
                if (sent) {
                    Text(
                        stringResource(R.string.profile_code_sent),
                        color = LocalAAColors.current.muted
                    )
                }
            }
            else -> Text(
                stringResource(R.string.profile_email_verification_disabled),
                color = LocalAAColors.current.muted
            )
        }
        error?.let { ProfileDialogHint(it) }
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            ProfileDialogButton(stringResource(R.string.common_cancel), enabled = !saving, modifier = Modifier.weight(1f), onClick = onDismiss)
            ProfileDialogButton(
                text = stringResource(if (saving) R.string.common_saving else R.string.common_save),
                primary = true,
                enabled = canSubmit,
                modifier = Modifier.weight(1f),
                onClick = {
                    scope.launch {
                        saving = true
                        error = null
                        try {
                            // The code is passed only when the policy requires it; otherwise null
                            // is sent.
                            onSave(email.trim(), if (requiresCode) code else null).fold(
                                onSuccess = {},
                                onFailure = { error = it.message ?: fallbackError }
                            )
                        } finally {
                            saving = false
                        }
                    }
                }
            )
        }
    }
}
