// Stand-in for the phone's camera and the ML Kit scanner, which cannot run here: binding the camera
// does nothing, and show() hands a decoded QR value to the frame analyzer the app set on the
// preview's camera controller.
package com.allevex.stubs

import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import com.allevex.app.ui.screens.auth.QrFrameAnalyzer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(LifecycleCameraController::class)
class StandInCamera {
    @Implementation
    fun bindToLifecycle(owner: LifecycleOwner) = Unit

    companion object {
        fun show(previewView: PreviewView, qrValue: String) {
            val analyzer = CameraController::class.java.getDeclaredField("mAnalysisAnalyzer").apply { isAccessible = true }
            (analyzer.get(previewView.controller) as QrFrameAnalyzer).onDecoded(qrValue)
        }
    }
}
