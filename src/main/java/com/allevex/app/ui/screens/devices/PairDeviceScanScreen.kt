/*
 * Drives a Compose screen that pairs this device by scanning a login QR code and then waiting for
 * the login to be approved. On first composition it asks for camera permission if needed. A
 * scanned code goes to requestMobileLoginFromQr, and success stores the returned payload. A
 * non-null payload swaps the scanner for a waiting view and starts an effect that polls
 * mobileLoginStatus every 1.6 seconds. On "approved" it calls exchangeMobileLogin and then
 * onConnected; the terminal states, and a failed exchange, clear payload so the scanner returns
 * with an error notice.
 */
package com.allevex.app.ui.screens.devices

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.allevex.app.R
import com.allevex.app.api.AuthApi
import com.allevex.app.feature.auth.AuthController
import com.allevex.app.feature.auth.AuthSessionStore
import com.allevex.app.model.MobileLoginQrPayload
import com.allevex.app.ui.designsystem.AuthErrorNotice
import com.allevex.app.ui.designsystem.BackPill
import com.allevex.app.ui.designsystem.LocalAAColors
import com.allevex.app.ui.designsystem.ScreenScaffold
import com.allevex.app.ui.screens.auth.QrScannerFrame
import com.allevex.app.ui.screens.auth.mobileDeviceName
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PairDeviceScanScreen(
    onBack: () -> Unit,
    onConnected: () -> Unit,
) {
    val colors = LocalAAColors.current
    val context = LocalContext.current
    // Keyed on context, so recompositions reuse one controller and a new context builds a fresh
    // one.
    val controller = remember(context) {
        AuthController(AuthApi(), AuthSessionStore(context))
    }
    val scope = rememberCoroutineScope()
    // Read once at first composition; after that only the permission launcher callback updates it.
    var hasCameraPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED,
        )
    }
    // True while a scanned code is being submitted, which pauses the scanner and ignores further
    // scans.
    var isRequesting by remember { mutableStateOf(false) }
    // Non-null means a login request is pending; it selects the waiting view and keys the polling
    // effect below.
    var payload by remember { mutableStateOf<MobileLoginQrPayload?>(null) }
    var isCompleting by remember { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
    ) { granted ->
        hasCameraPermission = granted
        // A grant leaves any earlier error message in place; only a denial sets one.
        if (!granted) {
            errorMessage = context.getString(R.string.qr_camera_permission_required)
        }
    }

    BackHandler(onBack = onBack)

    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        if (!hasCameraPermission) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // Poll the login status of the scanned payload until it reaches a final state.
    LaunchedEffect(payload) {
        // The effect restarts whenever payload changes, so clearing it (Scan again, a failure or a
        // terminal status) cancels any running loop and ends here on null.
        val current = payload ?: return@LaunchedEffect
        while (true) {
            val statusResult = controller.mobileLoginStatus(current)
            // A failed status call does not stop polling: it shows the error, waits the usual 1.6
            // seconds and retries, and continue skips the error clearing at the loop's end.
            val status = statusResult.getOrElse {
                errorMessage = it.message ?: context.getString(R.string.qr_status_failed)
                delay(1_600)
                continue
            }
            // Any other status string falls through the when, clears the error and polls again
            // after the delay.
            when (status.status) {
                "approved" -> {
                    // Switches the waiting text to the completing text while the exchange runs.
                    isCompleting = true
                    errorMessage = null
                    controller.exchangeMobileLogin(current)
                        .onSuccess {
                            isCompleting = false
                            onConnected()
                        }
                        .onFailure { error ->
                            isCompleting = false
                            // Clearing payload on a failed exchange brings back the scanner so a
                            // new code can be scanned.
                            payload = null
                            errorMessage = error.message ?: context.getString(R.string.qr_complete_failed)
                        }
                    // Polling ends after a single exchange attempt, whether it succeeded or
                    // failed.
                    return@LaunchedEffect
                }
                "rejected" -> {
                    // Rejected, expired and consumed are final: each clears payload and shows its
                    // own message, and the return stops the loop at once.
                    payload = null
                    errorMessage = context.getString(R.string.pair_scan_rejected)
                    return@LaunchedEffect
                }
                "expired" -> {
                    payload = null
                    errorMessage = context.getString(R.string.pair_scan_expired)
                    return@LaunchedEffect
                }
                "consumed" -> {
                    payload = null
                    errorMessage = context.getString(R.string.pair_scan_consumed)
                    return@LaunchedEffect
                }
            }
            // A successful poll with a non-final status removes a stale error left by an earlier
            // failed poll.
            errorMessage = null
            delay(1_600)
        }
    }

    ScreenScaffold {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp)
                .padding(top = 74.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(34.dp),
        ) {
            BackPill(stringResource(R.string.common_back), onBack)
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                Text(
                    text = stringResource(R.string.pair_scan_title),
                    color = colors.ink,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                )

                // Only one view shows at a time: the scanner while nothing is pending, otherwise
                // the waiting view.
                if (payload == null) {
                    QrScannerFrame(
                        hasCameraPermission = hasCameraPermission,
                        isScanning = !isRequesting,
                        onScan = { code ->
                            if (!isRequesting) {
                                isRequesting = true
                                errorMessage = null
                                // Runs in the screen's remembered scope, so leaving the screen
                                // cancels an in-flight request.
                                scope.launch {
                                    controller.requestMobileLoginFromQr(
                                        code = code,
                                        deviceName = mobileDeviceName(),
                                    ).onSuccess {
                                        isRequesting = false
                                        // Setting payload here starts the polling effect.
                                        payload = it
                                    }.onFailure {
                                        isRequesting = false
                                        errorMessage = it.message ?: context.getString(R.string.pair_scan_request_failed)
                                    }
                                }
                            }
                        },
                    )
                    Text(
                        text = stringResource(R.string.pair_scan_description),
                        color = colors.muted,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                } else {
                    // Shown for the whole pending period; the text below tells waiting apart from
                    // completing.
                    CircularProgressIndicator(color = colors.ink)
                    Text(
                        text = stringResource(
                            if (isCompleting) R.string.pair_scan_completing else R.string.pair_scan_waiting,
                        ),
                        color = colors.muted,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 20.sp,
                    )
                    // Clearing payload cancels the polling effect and returns to the scanner.
                    TextButton(onClick = { payload = null }) {
                        Text(
                            stringResource(R.string.pair_scan_rescan),
                            color = colors.muted,
                            fontSize = 13.sp,
                        )
                    }
                }
                // Shown under both the scanner and the waiting view, whichever step set it.
                errorMessage?.let {
                    AuthErrorNotice(message = it, modifier = Modifier.padding(top = 8.dp))
                }
            }
        }
    }
}
