/*
 * Turns the preferences' selectSessionStatus into a one-argument function object by delegating
 * invoke to that bound method reference.
 */
package com.allevex.app.ui.screens.home

import com.allevex.app.feature.sessions.ProjectSessionStatusFilter

internal class SelectSessionStatusFunction(
    private val receiver: HomeProjectPreferences,
) : (ProjectSessionStatusFilter) -> Unit by receiver::selectSessionStatus
