package com.allevex.app.feature.auth

/** An enterprise sign-in; an identity alone carries an empty password. */
data class EnterpriseCredentials(val organization: String, val username: String, val password: String)
