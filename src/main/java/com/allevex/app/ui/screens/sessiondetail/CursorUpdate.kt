/*
 * Merges a newly received realtime cursor into the session detail state, but only when the event's
 * id matches the shown session.
 */
package com.allevex.app.ui.screens.sessiondetail

import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessiondetail.SessionDetailState
import com.allevex.app.feature.sessiondetail.laterEventCursor

internal fun updateRealtimeCursor(
    sessionId: String,
    id: String,
    cursor: String,
    stateHolder: MutableState<SessionDetailState>,
) {
  // laterEventCursor chooses between the stored and the incoming cursor. Only realtime.cursor
  // changes; the nested copy keeps every other field.
  if (sessionId == id) stateHolder.value = stateHolder.value.copy(realtime = stateHolder.value.realtime.copy(cursor = laterEventCursor(stateHolder.value.realtime.cursor, cursor)))
}
