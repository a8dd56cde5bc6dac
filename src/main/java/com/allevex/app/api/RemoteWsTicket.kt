/*
 * Holds a ticket with its expiry and server time, all unparsed strings.
 */
package com.allevex.app.api

data class RemoteWsTicket(val ticket: String, val expiresAt: String, val serverTime: String)
