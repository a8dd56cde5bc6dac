/*
 * Name check whose result is always null, whatever string it receives.
 */
package com.allevex.app.ui.screens.devices

internal object NoNameIssue : Function1<String, Nothing?> {
    override fun invoke(it: String): Nothing? = null
}
