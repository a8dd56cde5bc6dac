/*
 * Names the two pages where an announcement can be shown: Login and App.
 */
package com.allevex.app.ui.screens.announcements

enum class AnnouncementPage {
    Login,
    App,
}
