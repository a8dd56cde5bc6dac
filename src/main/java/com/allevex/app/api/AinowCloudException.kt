/*
 * Error from the cloud auth client with HTTP status, network-failure flag and server text.
 */
package com.allevex.app.api

internal class AinowCloudException(
  override val message: String,
  val statusCode: Int? = null,
  val networkFailure: Boolean = false,
  val serverMessage: String? = null,
  cause: Throwable? = null,
) : Exception(message, cause)
