/*
 * A no-argument action that submits the title edit through NewSessionScreenKt.submitTitle.
 */
package com.allevex.app.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController

internal class SubmitTitleAction(private val keyboard: SoftwareKeyboardController?, private val title: MutableState<String>, private val defaultTitle: String, private val editingTitle: MutableState<Boolean>) : Function0<kotlin.Unit> /* synthetic */ {
    override fun invoke() {
        // The default title is a fixed string, while the title and editing flag are live shared
        // state.
        NewSessionScreenKt.submitTitle(keyboard, title, defaultTitle, editingTitle)
    }
}
