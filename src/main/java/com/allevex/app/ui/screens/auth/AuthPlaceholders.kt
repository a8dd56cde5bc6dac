package com.allevex.app.ui.screens.auth

import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setText
import androidx.compose.ui.unit.dp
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

/** The camera frame; a decoded QR value reaches onScan (set as text by the camera's stand-in in tests). */
@Composable
fun QrScannerFrame(hasCameraPermission: Boolean, isScanning: Boolean, onScan: (String) -> Unit) {
    Box(
        Modifier.size(240.dp).semantics {
            contentDescription = "QR scanner"
            if (isScanning) setText { onScan(it.text); true }
        },
    )
}

fun mobileDeviceName(): String = listOf(Build.MANUFACTURER, Build.MODEL).filter { !it.isNullOrBlank() }.distinct().joinToString(" ")
