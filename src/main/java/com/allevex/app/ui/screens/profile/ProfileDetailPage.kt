/*
 * Defines four profile detail page values, None among them, for the profile screens.
 */
package com.allevex.app.ui.screens.profile

internal enum class ProfileDetailPage {
    None,
    Account,
    Language,
    Updates,
}
