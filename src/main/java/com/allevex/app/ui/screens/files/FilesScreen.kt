package com.allevex.app.ui.screens.files

import androidx.compose.runtime.Composable
import com.allevex.app.feature.files.FilesController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.navigation.AppDestination

// Declaration NavHost names; the [files] issue fills it.
@Composable
fun FilesScreen(
    navigate: (AppDestination) -> Unit,
    sessionsState: SessionsState,
    controller: FilesController,
    onOpenSetup: () -> Unit,
) {
}
