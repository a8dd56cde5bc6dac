/*
 * Calls toggleSection on the held preferences object each time it is invoked.
 */
package com.allevex.app.ui.screens.home

internal class HomeProjectListToggleSection6(
    private val receiver: HomeProjectPreferences,
) : Function0<Unit> {
    override fun invoke() = receiver.toggleSection()
}
