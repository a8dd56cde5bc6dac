package com.allevex.app.ui.screens.auth

import android.content.Context

import androidx.compose.runtime.MutableState

import com.allevex.app.R
import com.allevex.app.feature.auth.AuthController
import com.allevex.app.feature.auth.QrLoginState
import com.allevex.app.model.MobileLoginQrPayload

// Coroutine body launched by QrLoginScreen to request a mobile login for a scanned QR value.
internal suspend fun requestMobileLogin(
    authController: AuthController,
    qrValue: String,
    onMobileLoginQrRequested: (MobileLoginQrPayload) -> Unit,
    state: MutableState<QrLoginState>,
    context: Context,
) {
    // On success, isRequesting is cleared before the payload is passed on.
    val result = authController.requestMobileLoginFromQr(qrValue, mobileDeviceName()).onSuccess { payload ->
        state.value = state.value.copy(isRequesting = false)
        onMobileLoginQrRequested(payload)
    }
    // On failure, isRequesting is also cleared. An error without a message shows the localized
    // qr_start_failed text instead.
    result.onFailure { error ->
        state.value = state.value.copy(
            isRequesting = false,
            errorMessage = error.message ?: context.getString(R.string.qr_start_failed)
        )
    }
}
