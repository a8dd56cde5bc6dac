/*
 * Three fixed tab values for the home screen, in declaration order.
 */
package com.allevex.app.ui.screens.home

enum class HomeTab {
    Active,
    Archived,
    Devices,
}
