/*
 * Stores the new-session screen's last device, runtime, workspace and project in one private
 * SharedPreferences file. Keys are prefixed with server URL and user id, so each account reads
 * back only its own choices.
 */
package com.allevex.app.feature.sessions

import android.content.Context

/** Last used choices of the new-session screen. */
data class NewSessionPreference(
    val deviceId: String? = null,
    val runtimeId: String? = null,
    val workspacePath: String? = null,
    val projectId: String? = null,
)

/** Keeps [NewSessionPreference] per server and user. */
class NewSessionPreferenceStore(context: Context, serverUrl: String, userId: String) {
    private val preferences = context.getSharedPreferences("new-session-preferences", Context.MODE_PRIVATE)
    /**
     * Newline-separated, so server s and user u give keys like "s\nu\ndevice".
     */
    private val prefix = "$serverUrl\n$userId\n"

    fun read() = NewSessionPreference(
        preferences.getString(prefix + "device", null), preferences.getString(prefix + "runtime", null),
        preferences.getString(prefix + "workspace", null), preferences.getString(prefix + "project", null),
    )

    fun save(preference: NewSessionPreference) {
        // putString with null removes that key, so a cleared choice reads back as null. apply
        // writes in the background.
        preferences.edit().putString(prefix + "device", preference.deviceId).putString(prefix + "runtime", preference.runtimeId)
            .putString(prefix + "workspace", preference.workspacePath).putString(prefix + "project", preference.projectId).apply()
    }
}
