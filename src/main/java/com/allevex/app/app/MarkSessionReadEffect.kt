/*
 * Marks one session as read through the controller and merges the returned session into the shared
 * sessions state, tagged with the request's generation. On failure it shows a short toast with the
 * error message, or a fixed fallback text when the message is null.
 */
package com.allevex.app.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.SessionRequestStart
import com.allevex.app.feature.sessions.SessionsController
import com.allevex.app.feature.sessions.SessionsState
import com.allevex.app.feature.sessions.withPatchedSession
import com.allevex.app.model.AgentSession

suspend fun markSessionReadEffect(
    controller: SessionsController,
    session: AgentSession,
    sessionsState: MutableState<SessionsState>,
    request: SessionRequestStart,
    context: Context
) {
    // onSuccess reads sessionsState.value again after the suspending call, so it patches the
    // current state rather than the snapshot used for existingDevices.
    controller.markSessionRead(
        id = session.id,
        existingDevices = sessionsState.value.devices
    ).onSuccess { readSession ->
        sessionsState.value = sessionsState.value.withPatchedSession(
            session = readSession,
            generation = request.generation
        )
    }.onFailure { throwable ->
        Toast.makeText(
            context,
            throwable.message ?: "Could not mark this session as read.",
            Toast.LENGTH_SHORT
        ).show()
    }
}
