package com.allevex.app.app

import android.net.Uri
import androidx.compose.runtime.Composable
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.update.AppUpdateViewModel

// Runs AlleVexApp again with the arguments kept for its recompose scope.
@Composable
fun AlleVexAppContent(
    firstText: String,
    secondText: String,
    thirdText: String,
    onFirstEvent: (String) -> Unit,
    onSecondEvent: (String) -> Unit,
    onThirdEvent: (String) -> Unit,
    uri: Uri,
    onAction: () -> Unit,
    webLoginViewModel: WebLoginViewModel,
    appUpdateViewModel: AppUpdateViewModel,
    onFourthEvent: (String) -> Unit,
) {
    // Arguments go by position, so their order must match AlleVexApp's parameters; swapping
    // two String values or two String callbacks would still compile.
    AlleVexApp(
        firstText,
        secondText,
        thirdText,
        onFirstEvent,
        onSecondEvent,
        onThirdEvent,
        uri,
        onAction,
        webLoginViewModel,
        appUpdateViewModel,
        onFourthEvent,
    )
}
