/*
 * Persists outstanding operation ids per server and user in private shared preferences. Both read
 * and remember do nothing for a blank user.
 */
package com.allevex.app.feature.sessions

import android.content.Context
import java.security.MessageDigest

class RuntimeWorkflowReferenceStore(context: Context) {
    private val preferences = context.getSharedPreferences("runtime-workflow-references", Context.MODE_PRIVATE)

    /**
     * SHA-256 of server and user, hex-encoded, so neither value appears as a preference key.
     */
    private fun key(server: String, user: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("$server\n$user".toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    fun read(server: String, user: String): Set<String> {
        if (user.isBlank()) return emptySet()
        return preferences.getStringSet(key(server, user), emptySet())?.toSet().orEmpty()
    }

    fun remember(server: String, user: String, id: String, consumed: Boolean = false) {
        if (user.isBlank()) return
        val current = read(server, user).toMutableSet()
        if (consumed) current.remove(id)
        else current.add(id)
        // Keeps at most 32 ids, dropping from the front of the set's iteration order.
        preferences.edit()
            .putStringSet(key(server, user), LinkedHashSet(current.toList().takeLast(32)))
            .apply()
    }
}
