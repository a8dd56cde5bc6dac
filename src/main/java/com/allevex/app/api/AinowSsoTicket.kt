/*
 * Sign-in result: SSO token and server base URL, both length-checked by signIn.
 */
package com.allevex.app.api

data class AinowSsoTicket(
  val ssoToken: String,
  val serverBaseUrl: String,
)
