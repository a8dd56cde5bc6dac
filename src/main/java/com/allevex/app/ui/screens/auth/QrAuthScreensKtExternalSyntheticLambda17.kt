/*
 * Packs seven values, captured as read-only fields, into a function object that takes a
 * PreviewView. Invoking it forwards those values, plus the view, to qrCameraPreviewUpdate and
 * returns that call's result unchanged.
 */
package com.allevex.app.ui.screens.auth

import android.content.Context

import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.compose.runtime.State
import androidx.lifecycle.LifecycleOwner

import com.google.mlkit.vision.barcode.BarcodeScanner

class `QrAuthScreensKt$$ExternalSyntheticLambda17`(
    val enabled: Boolean,
    val controller: LifecycleCameraController,
    val context: Context,
    val scanner: BarcodeScanner,
    val owner: LifecycleOwner,
    val gate: QrEmissionGate,
    val state: State<(String) -> Unit>,
) : (PreviewView) -> Any? {

    /**
     * Nothing is stored between calls, so each invocation passes the same captured fields with
     * whatever view it receives.
     */
    override fun invoke(previewView: PreviewView): Any? {
        return qrCameraPreviewUpdate(this.enabled, this.controller, this.context, this.scanner, this.owner, this.gate, this.state, previewView)
    }
}
