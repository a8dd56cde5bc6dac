/*
 * Signs a user in to the cloud auth service in two steps and returns an SSO ticket. signIn posts
 * credentials and device details to the login endpoint and takes the access token from the reply.
 * It then posts to the SSO endpoint with that token as a bearer header to obtain an SSO token and
 * server base URL. Both calls go through postJson, which turns network errors, non-success
 * statuses and unparsable bodies into AinowCloudException.
 */
package com.allevex.app.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class AinowCloudApi(
  private val origin: String = AinowCloud.ORIGIN,
  private val httpClient: OkHttpClient = HTTP_CLIENT,
) {
  fun signIn(
    tenantCode: String,
    username: String,
    password: String,
    deviceName: String,
    harnessVersion: String,
  ): AinowSsoTicket {
    val loginBody =
      JSONObject()
        .put("tenantCode", tenantCode)
        .put("username", username)
        .put("password", password)
        .put(
          "device",
          JSONObject()
            .put("hostname", deviceName)
            .put("harnessVersion", harnessVersion),
        )
    val loginResponse = postJson("/api/v1/auth/login", loginBody)
    // A missing token object or accessToken field yields an empty string, so the blank check below
    // throws instead of a null error.
    val loginToken =
      loginResponse
        .optJSONObject("token")
        ?.optString("accessToken")
        .orEmpty()
    if (loginToken.isBlank()) {
      throw AinowCloudException("AINow Cloud did not return a login token.")
    }

    // Must follow the login call, since it authorizes with that token; a null body is sent as
    // "{}".
    val ssoResponse = postJson("/api/v1/auth/aa-sso", null, loginToken)
    val ssoToken = ssoResponse.optString("ssoToken")
    val serverBaseUrl =
      ssoResponse
        .optJSONObject("server")
        ?.optString("baseUrl")
        .orEmpty()
    // Length limits reject oversized values, e.g. a 5000-character token exceeds 4096 and throws.
    if (ssoToken.isBlank() || ssoToken.length > MAX_TOKEN_LENGTH) {
      throw AinowCloudException("AINow Cloud did not return a valid SSO ticket.")
    }
    if (serverBaseUrl.isBlank() || serverBaseUrl.length > MAX_SERVER_URL_LENGTH) {
      throw AinowCloudException("AINow Cloud did not return a server address.")
    }
    return AinowSsoTicket(
      ssoToken = ssoToken,
      serverBaseUrl = serverBaseUrl,
    )
  }

  private fun postJson(
    path: String,
    body: JSONObject?,
    accessToken: String? = null,
  ): JSONObject {
    val request =
      Request
        .Builder()
        .url(origin + path)
        .header("Accept", "application/json")
        .post((body?.toString() ?: "{}").toRequestBody(JSON_MEDIA_TYPE))
        .apply {
          // Null or blank tokens add no Authorization header, as for the login request.
          if (!accessToken.isNullOrBlank()) {
            header("Authorization", "Bearer $accessToken")
          }
        }.build()
    val response =
      try {
        // Timeouts from the shared client (10 s connect, 20 s read) arrive as IOException and are
        // flagged as network failures.
        httpClient.newCall(request).execute()
      } catch (error: IOException) {
        throw AinowCloudException(
          message = "Could not reach the cloud auth service.",
          networkFailure = true,
          cause = error,
        )
      }
    // use closes the response on every path, including the throws below.
    response.use {
      val responseText = response.body?.string().orEmpty()
      if (!response.isSuccessful) {
        // The server's own message is preferred; otherwise the text names the status, e.g. "HTTP
        // 503".
        val serverMessage = parseServerMessage(responseText)
        throw AinowCloudException(
          message =
            serverMessage
              ?: "The cloud auth service returned HTTP ${response.code}.",
          statusCode = response.code,
          serverMessage = serverMessage,
        )
      }
      return try {
        // An empty success body becomes an empty object, so signIn later fails on a blank token
        // rather than here.
        if (responseText.isBlank()) {
          JSONObject()
        } else {
          JSONObject(responseText)
        }
      } catch (error: Exception) {
        throw AinowCloudException(
          message = "The cloud auth service returned an invalid response.",
          cause = error,
        )
      }
    }
  }

  // Prefers error.message, falls back to detail; null when neither is usable or the body is not JSON.
  private fun parseServerMessage(responseText: String): String? =
    runCatching {
      val payload = JSONObject(responseText)
      payload
        .optJSONObject("error")
        ?.optString("message")
        ?.takeIf { it.isNotBlank() }
        ?: payload.optString("detail").takeIf { it.isNotBlank() }
    }.getOrNull()

  private companion object {
    const val MAX_TOKEN_LENGTH = 4 * 1024
    const val MAX_SERVER_URL_LENGTH = 2048
    val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    val HTTP_CLIENT =
      OkHttpClient
        .Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()
  }
}
