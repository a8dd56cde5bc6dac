package com.allevex.app.feature.auth

import android.content.Context

/** The last enterprise sign-in, kept in private preferences for prefill and automatic sign-in. */
class EnterpriseCredentialStore(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("enterprise-credentials", Context.MODE_PRIVATE)

    fun save(credentials: EnterpriseCredentials) {
        prefs.edit()
            .putString(KEY_ORGANIZATION, credentials.organization)
            .putString(KEY_USERNAME, credentials.username)
            .putString(KEY_PASSWORD, credentials.password)
            .apply()
    }

    /** Null unless organization, username and password are all saved. */
    fun read(): EnterpriseCredentials? = readIdentity()?.takeIf { it.password.isNotEmpty() }

    /** Null unless organization and username are saved. */
    fun readIdentity(): EnterpriseCredentials? {
        val organization = prefs.getString(KEY_ORGANIZATION, "").orEmpty()
        val username = prefs.getString(KEY_USERNAME, "").orEmpty()
        if (organization.isEmpty() || username.isEmpty()) return null
        return EnterpriseCredentials(organization, username, prefs.getString(KEY_PASSWORD, "").orEmpty())
    }

    /** Forgets the password and keeps the identity for prefill. */
    fun clearPassword() {
        prefs.edit().remove(KEY_PASSWORD).apply()
    }

    private companion object {
        const val KEY_ORGANIZATION = "organization"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
    }
}
