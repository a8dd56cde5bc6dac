package com.allevex.app.api

import org.json.JSONObject

/** The signed-in account; role is admin|member. */
data class AuthMeResponse(
    val id: String,
    val username: String?,
    val displayName: String,
    val email: String?,
    val emailVerified: Boolean,
    val avatarUrl: String?,
    val role: String,
)

/** Server sign-in settings; also the probe that an address is a server of this service. */
data class AuthConfigResponse(
    val emailVerificationRequired: Boolean,
    val passwordMinLength: Int,
    val oauthWebOrigin: String?,
    val oauthClientId: String?,
    val oauthRedirectUri: String?,
)

/** retryAfter is the wait in seconds before another code may be requested. */
data class EmailCodeResponse(val retryAfter: Int)

internal fun JSONObject.toAuthMeResponse(): AuthMeResponse {
    val user = optJSONObject("user") ?: this
    return AuthMeResponse(
        id = user.getString("id"),
        username = user.optStringOrNull("username"),
        displayName = user.optString("displayName"),
        email = user.optStringOrNull("email"),
        emailVerified = user.optBoolean("emailVerified"),
        avatarUrl = user.optStringOrNull("avatarUrl"),
        role = user.optString("role", "member"),
    )
}

internal fun JSONObject.toAuthConfigResponse(): AuthConfigResponse {
    val oauth = optJSONObject("oauth") ?: JSONObject()
    return AuthConfigResponse(
        emailVerificationRequired = optBoolean("emailVerificationRequired"),
        passwordMinLength = optInt("passwordMinLength", 8),
        oauthWebOrigin = oauth.optStringOrNull("webOrigin"),
        oauthClientId = oauth.optStringOrNull("clientId"),
        oauthRedirectUri = oauth.optStringOrNull("redirectUri"),
    )
}
