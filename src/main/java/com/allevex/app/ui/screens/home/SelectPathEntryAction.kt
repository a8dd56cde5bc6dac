/*
 * A one-argument action that applies a chosen path entry through
 * NewSessionScreenKt.selectPathEntry. It forwards the bound scope, device, context, lister and the
 * shared text, selection, loading, error and open-state fields.
 */
package com.allevex.app.ui.screens.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.allevex.app.feature.sessions.NewSessionPathEntry
import com.allevex.app.model.AgentDevice
import kotlinx.coroutines.CoroutineScope

/* synthetic */ class SelectPathEntryAction(
    val scope: CoroutineScope,
    val pathText: MutableState<String>,
    val queryText: MutableState<String>,
    val device: AgentDevice,
    val context: Context,
    val selectedEntry: MutableState<NewSessionPathEntry?>,
    val errorText: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val pathSelection: MutableState<*>,
    val listDirectory: Function4<*, *, *, *, *>,
    val pickerOpen: MutableState<Boolean>,
    val dialogOpen: MutableState<Boolean>
) : Function1<Any?, Any?> {
    /**
     * The entry is cast to NewSessionPathEntry and passed last, so a null or other type throws
     * here.
     */
    override fun invoke(entry: Any?): Any? {
        return NewSessionScreenKt.selectPathEntry(
            scope, pathText, queryText, device,
            context, selectedEntry, errorText, loading,
            pathSelection, listDirectory, pickerOpen, dialogOpen, entry as NewSessionPathEntry
        )
    }
}
