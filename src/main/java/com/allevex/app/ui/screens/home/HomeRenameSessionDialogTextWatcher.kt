/*
 * Copies each edit made in an Android text field into Compose state. Only afterTextChanged does
 * any work, because the other two callbacks are no-ops, so state changes once per edit after the
 * text is final.
 */
package com.allevex.app.ui.screens.home

import android.text.Editable
import android.text.TextWatcher
import androidx.compose.runtime.MutableState

internal class HomeRenameSessionDialogTextWatcher(
    private val nameDelegate: MutableState<String>,
    private val fieldErrorDelegate: MutableState<String?>,
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int
    ) = Unit

    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes "", so a field that is emptied still stores the empty string
        // instead of being skipped.
        val next = s?.toString().orEmpty()
        // Only push real changes back into state and clear the validation error then.
        if (next != nameDelegate.value) {
            nameDelegate.value = next
            fieldErrorDelegate.value = null
        }
    }
}
