package com.allevex.app.navigation

/**
 * The app's screens. Ordinal order sets the slide direction of a transition: a later destination
 * enters from the right.
 */
enum class AppDestination {
    LoginMethods,
    ServerSetup,
    QrLogin,
    QrWaiting,
    Sessions,
    Devices,
    Terminal,
    Files,
    ArchivedSessions,
    NewProject,
    NewSession,
    SessionDetail,
    DeviceDetail,
    DeviceSetup,
}
