/*
 * Carries the fields of an OAuth token reply, with an optional refresh token.
 */
package com.allevex.app.api

data class OAuthTokenResponse(
  val accessToken: String,
  val tokenType: String,
  val expiresIn: Int,
  val scope: String,
  val refreshToken: String?
)
