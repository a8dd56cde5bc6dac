/*
 * Sends HTTP requests to a server whose base URL is given on each call, and turns the answers into
 * JSONObject or bytes. Every public method builds a Request and passes it to execute. execute adds
 * the Accept and bearer headers, runs the call on the calling thread and maps failures to
 * ApiException; parse then reads success bodies as JSON. The companion holds state shared by all
 * instances: the default OkHttpClient and the listener told of 401 answers.
 */
package com.allevex.app.api

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/** Bytes of a download together with the response headers the callers check. */
class ApiBytes(val bytes: ByteArray, val contentType: String?, val headers: Map<String, String>)

/**
 * Blocking JSON calls against the signed-in server; the server URL is passed per call. Failures
 * throw ApiException with the status and the error body's error.code; an IOException gives no
 * status.
 */
class ApiClient(private val httpClient: OkHttpClient = HTTP_CLIENT) {
    fun getJson(serverUrl: String, path: String, token: String? = null): JSONObject =
        json(serverUrl, path, token, "GET", null)

    fun postJson(serverUrl: String, path: String, body: JSONObject?, token: String? = null): JSONObject =
        json(serverUrl, path, token, "POST", body)

    fun putJson(serverUrl: String, path: String, body: JSONObject?, token: String? = null): JSONObject =
        json(serverUrl, path, token, "PUT", body)

    fun patchJson(serverUrl: String, path: String, body: JSONObject?, token: String? = null): JSONObject =
        json(serverUrl, path, token, "PATCH", body)

    fun deleteJson(serverUrl: String, path: String, token: String? = null): JSONObject =
        json(serverUrl, path, token, "DELETE", null)

    /** Form-encoded POST (OAuth token endpoint). */
    fun postForm(serverUrl: String, path: String, fields: Map<String, String?>): JSONObject {
        // Fields whose value is null are left out of the form, so an optional client_id is simply
        // not sent.
        val form = okhttp3.FormBody.Builder().apply { fields.forEach { (k, v) -> if (v != null) add(k, v) } }.build()
        return execute(serverUrl, null, Request.Builder().url(url(serverUrl, path)).post(form)) { parse(it) }
    }

    /** Multipart POST with one `files` part per upload. */
    fun postMultipart(serverUrl: String, path: String, parts: List<UploadFilePart>, token: String?): JSONObject {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Each part carries its own file name and media type; mediaType must be a valid media
            // type string or toMediaType throws.
            parts.forEach { addFormDataPart("files", it.name, it.bytes.toRequestBody(it.mediaType.toMediaType())) }
        }.build()
        return execute(serverUrl, token, Request.Builder().url(url(serverUrl, path)).post(body)) { parse(it) }
    }

    /** GET of raw bytes; [pathOrUrl] may be an absolute URL (e.g. a transfer's downloadUrl). */
    fun getBytes(serverUrl: String, pathOrUrl: String, token: String?): ApiBytes {
        // Any text containing "://" is used unchanged, and other text is treated as a path on
        // serverUrl; either way the token, if any, is attached.
        val target = if (pathOrUrl.contains("://")) pathOrUrl else url(serverUrl, pathOrUrl)
        // An empty body gives an empty array. Headers are turned into a map of pairs, so a
        // repeated header name keeps only its last value.
        return execute(serverUrl, token, Request.Builder().url(target).get()) { response ->
            ApiBytes(response.body?.bytes() ?: ByteArray(0), response.header("Content-Type"), response.headers.toMap())
        }
    }

    /** Opens a WebSocket; the token, when non-blank, goes in the Authorization header. */
    fun openWebSocket(url: String, token: String?, listener: WebSocketListener): WebSocket =
        httpClient.newWebSocket(Request.Builder().url(url).authorized(token).build(), listener)

    fun url(serverUrl: String, path: String): String = serverUrl.trimEnd('/') + path

    private fun json(serverUrl: String, path: String, token: String?, method: String, body: JSONObject?): JSONObject {
        // GET and DELETE go without a body. Other methods send the JSON text, or "{}" when body is
        // null, because OkHttp refuses POST, PUT and PATCH without a body.
        val requestBody: RequestBody? =
            if (method == "GET" || method == "DELETE") null
            else (body?.toString() ?: "{}").toRequestBody(JSON_MEDIA_TYPE)
        return execute(serverUrl, token, Request.Builder().url(url(serverUrl, path)).method(method, requestBody)) { parse(it) }
    }

    /**
     * Only the network call itself is wrapped into ApiException here. The response is closed by
     * use once read returns, so read must consume the body before returning.
     */
    private fun <T> execute(serverUrl: String, token: String?, builder: Request.Builder, read: (Response) -> T): T {
        val request = builder.header("Accept", "application/json").authorized(token).build()
        val response =
            try {
                httpClient.newCall(request).execute()
            } catch (error: IOException) {
                throw ApiException("Could not reach the server.", cause = error)
            }
        response.use {
            if (!response.isSuccessful) {
                // The listener fires before the error body is read, with the server and the token
                // that was refused.
                if (shouldNotifyUnauthorized(response.code, token)) unauthorizedListener?.invoke(serverUrl, token!!)
                // A non-JSON error body is ignored. The message comes from error.message, then
                // detail, then a generic text naming the status, e.g. "The server returned HTTP
                // 503."
                val error = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrNull()
                val message = error?.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() }
                    ?: error?.optString("detail")?.takeIf { it.isNotBlank() }
                throw ApiException(
                    message = message ?: "The server returned HTTP ${response.code}.",
                    statusCode = response.code,
                    errorCode = error?.optJSONObject("error")?.optString("code")?.takeIf { it.isNotBlank() },
                )
            }
            return read(response)
        }
    }

    // A blank success body becomes an empty object.
    private fun parse(response: Response): JSONObject {
        val text = response.body?.string().orEmpty()
        return try {
            if (text.isBlank()) JSONObject() else JSONObject(text)
        } catch (error: Exception) {
            // A body that is not a JSON object, such as an array, also ends here, reported with
            // the response's status code.
            throw ApiException("The server returned an invalid response.", response.code, error)
        }
    }

    /**
     * A null or blank token adds no Authorization header, so unauthenticated calls just pass null.
     */
    private fun Request.Builder.authorized(token: String?) =
        apply { if (!token.isNullOrBlank()) header("Authorization", "Bearer $token") }

    companion object {
        /** Told of every 401 answered to a request that carried a token (the app signs out). */
        @Volatile var unauthorizedListener: ((serverUrl: String, token: String) -> Unit)? = null
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
        /**
         * Shared by every ApiClient built with the default argument: 10 s to connect and 20 s
         * allowed between reads.
         */
        private val HTTP_CLIENT =
            OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()
    }
}
