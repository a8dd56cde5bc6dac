/*
 * Ends the camera preview's disposable effect. When Compose disposes it, the held camera
 * controller is unbound first and the barcode scanner is closed afterwards.
 */
package com.allevex.app.ui.screens.auth

import androidx.camera.view.LifecycleCameraController
import androidx.compose.runtime.DisposableEffectResult

import com.google.mlkit.vision.barcode.BarcodeScanner

class `QrAuthScreensKt$QrCameraPreview$lambda$46$lambda$45$$inlined$onDispose$1`(
    private val cameraController: LifecycleCameraController,
    private val scanner: BarcodeScanner,
) : DisposableEffectResult {

    override fun dispose() {
        this.cameraController.unbind()
        this.scanner.close()
    }
}
