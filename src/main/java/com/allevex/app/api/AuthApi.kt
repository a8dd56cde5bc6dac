/*
 * Wraps the sign-in endpoints: SSO and OAuth code or refresh exchanges, the QR login handshake,
 * and profile edits of the signed-in account. Every method sends one request through ApiClient and
 * maps the JSON answer. Token exchanges end in toOAuthTokenResponse, and account reads and edits
 * end in toAuthMeResponse. The RemoteMobileLogin returned by requestMobileLogin carries the
 * requestId and pollToken that both the status call and the exchange call need.
 */
package com.allevex.app.api

import org.json.JSONObject

/** A pending QR (mobile) login: poll its status with pollToken, then exchange it for a token. */
data class RemoteMobileLogin(val requestId: String, val pollToken: String, val expiresAt: String?)

/**
 * Sign-in and account calls of the main server. Blocking; failures throw ApiException (the SSO
 * exchange answers 422 when SSO is disabled on the server).
 */
class AuthApi(private val client: ApiClient = ApiClient()) {
    /**
     * Sent without a bearer token; the SSO token and the device name travel in the JSON body.
     */
    fun exchangeAinowSso(serverUrl: String, ssoToken: String, deviceName: String): OAuthTokenResponse =
        client.postJson(serverUrl, "/auth/sso/exchange", JSONObject().put("ssoToken", ssoToken).put("deviceName", deviceName))
            .toOAuthTokenResponse()

    fun authConfig(serverUrl: String): AuthConfigResponse = client.getJson(serverUrl, "/auth/config").toAuthConfigResponse()

    /** PKCE authorization-code exchange after the web login. */
    fun exchangeAuthorizationCode(serverUrl: String, code: String, codeVerifier: String, redirectUri: String, clientId: String?): OAuthTokenResponse =
        client.postForm(
            serverUrl,
            "/oauth/token",
            mapOf("grant_type" to "authorization_code", "code" to code, "code_verifier" to codeVerifier, "redirect_uri" to redirectUri, "client_id" to clientId),
        ).toOAuthTokenResponse()

    /**
     * Sent as a form without a bearer token; postForm drops a null clientId from the form.
     */
    fun refreshToken(serverUrl: String, refreshToken: String, clientId: String?): OAuthTokenResponse =
        client.postForm(serverUrl, "/oauth/token", mapOf("grant_type" to "refresh_token", "refresh_token" to refreshToken, "client_id" to clientId))
            .toOAuthTokenResponse()

    /** qrCode is the scanned text; token is sent when a signed-in phone approves a device. */
    fun requestMobileLogin(serverUrl: String, qrCode: String, deviceName: String, token: String? = null): RemoteMobileLogin =
        client.postJson(serverUrl, "/auth/mobile-login", JSONObject().put("qrCode", qrCode).put("deviceName", deviceName), token).let {
            // requestId and pollToken are required and throw JSONException if absent; a blank or
            // missing expiresAt becomes null.
            RemoteMobileLogin(it.getString("requestId"), it.getString("pollToken"), it.optStringOrNull("expiresAt"))
        }

    /** pending|approved|rejected|expired|consumed */
    fun mobileLoginStatus(serverUrl: String, login: RemoteMobileLogin): String =
        client.getJson(serverUrl, "/auth/mobile-login/${urlEncode(login.requestId)}?pollToken=${urlEncode(login.pollToken)}").getString("status")

    /**
     * The status poll puts pollToken in the query, but the exchange sends it in the JSON body; no
     * bearer token is attached.
     */
    fun exchangeMobileLogin(serverUrl: String, login: RemoteMobileLogin): OAuthTokenResponse =
        client.postJson(serverUrl, "/auth/mobile-login/${urlEncode(login.requestId)}/exchange", JSONObject().put("pollToken", login.pollToken))
            .toOAuthTokenResponse()

    fun me(serverUrl: String, token: String): AuthMeResponse = client.getJson(serverUrl, "/auth/me", token).toAuthMeResponse()

    fun updateDisplayName(serverUrl: String, token: String, displayName: String): AuthMeResponse =
        client.patchJson(serverUrl, "/auth/me", JSONObject().put("displayName", displayName), token).toAuthMeResponse()

    /**
     * retryAfter falls back to 60 seconds when the answer lacks it.
     */
    fun sendEmailCode(serverUrl: String, token: String, email: String): EmailCodeResponse =
        EmailCodeResponse(client.postJson(serverUrl, "/auth/me/email/code", JSONObject().put("email", email), token).optInt("retryAfter", 60))

    /** code is null when the server requires no verification. */
    fun bindEmail(serverUrl: String, token: String, email: String, code: String?): AuthMeResponse =
        client.postJson(serverUrl, "/auth/me/email", JSONObject().put("email", email).put("code", code ?: JSONObject.NULL), token).toAuthMeResponse()

    /** dataUrl is a data: URL of the image. */
    fun updateAvatar(serverUrl: String, token: String, dataUrl: String): AuthMeResponse =
        client.putJson(serverUrl, "/auth/me/avatar", JSONObject().put("dataUrl", dataUrl), token).toAuthMeResponse()

    fun clearAvatar(serverUrl: String, token: String): AuthMeResponse = client.deleteJson(serverUrl, "/auth/me/avatar", token).toAuthMeResponse()

    /**
     * The answer body is ignored; success is simply the absence of an ApiException.
     */
    fun changePassword(serverUrl: String, token: String, newPassword: String) {
        client.postJson(serverUrl, "/auth/me/password", JSONObject().put("newPassword", newPassword), token)
    }

    fun logout(serverUrl: String, token: String) {
        client.postJson(serverUrl, "/auth/logout", null, token)
    }
}

// OAuth answers in snake_case; camelCase is accepted too.
internal fun JSONObject.toOAuthTokenResponse(): OAuthTokenResponse {
    // Picks the snake_case key when present, else the camelCase one: {"accessToken":"a"} has no
    // access_token, so accessToken is read.
    fun field(snake: String, camel: String) = if (has(snake)) snake else camel
    // Only the access token is required. Missing fields give tokenType "Bearer", expiresIn 0,
    // scope "" and a null refreshToken. A missing access token throws JSONException rather than
    // ApiException.
    return OAuthTokenResponse(
        accessToken = getString(field("access_token", "accessToken")),
        tokenType = optString(field("token_type", "tokenType"), "Bearer"),
        expiresIn = optInt(field("expires_in", "expiresIn")),
        scope = optString("scope"),
        refreshToken = optStringOrNull(field("refresh_token", "refreshToken")),
    )
}
