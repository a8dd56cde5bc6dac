package com.allevex.app.ui.screens.auth

import androidx.compose.runtime.Composable
import com.allevex.app.model.MobileLoginQrPayload
import com.allevex.app.navigation.AppDestination

// Screens NavHost names; the [auth] issue replaces this file.
@Composable
fun EnterpriseLoginScreen(navigate: (AppDestination) -> Unit) {
}

@Composable
fun QrLoginScreen(navigate: (AppDestination) -> Unit, onMobileLoginQrRequested: (MobileLoginQrPayload) -> Unit) {
}

@Composable
fun QrWaitingScreen(navigate: (AppDestination) -> Unit, payload: MobileLoginQrPayload?) {
}
