package com.allevex.app.app

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.allevex.app.feature.auth.WebLoginViewModel
import com.allevex.app.feature.update.AppUpdateViewModel

/** App content whose view models are built from the application context. */
object AlleVexAppSingletons {
    /**
     * Both view models take the Application, reached by casting LocalContext's applicationContext,
     * which in an Android app process is the Application instance.
     */
    internal val alleVexAppContent: @Composable () -> Unit = {
        val application = LocalContext.current.applicationContext as Application
        // Empty modes: AlleVexApp reads the stored ones; no link is handed in.
        AlleVexAppContent("", "", "", {}, {}, {}, Uri.EMPTY, {}, WebLoginViewModel(application), AppUpdateViewModel(application), {})
    }
}
