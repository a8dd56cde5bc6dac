/*
 * Calls the API classes directly against the shared server, with no activity involved. The tests
 * cover cloud sign-in followed by the SSO exchange, reporting of 401 responses, and parsing of
 * error bodies. signIn() returns the server URL and access token that the other tests use.
 */
package com.allevex.app.api

import com.allevex.app.BuildConfig
import com.allevex.stubs.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiLayerTest {
    private val server = StandInServer.shared

    private fun signIn(): Pair<String, String> {
        val ticket = AinowCloudApi().signIn(StandInServer.TENANT, StandInServer.USERNAME, StandInServer.PASSWORD, "Pixel", BuildConfig.VERSION_NAME)
        return ticket.serverBaseUrl to AuthApi().exchangeAinowSso(ticket.serverBaseUrl, ticket.ssoToken, "Pixel").accessToken
    }

    @Test
    fun cloudSignInAndExchangeGiveATokenForTheDashboard() {
        val (serverUrl, token) = signIn()
        assertEquals(server.url, serverUrl)
        val dashboard = SessionsApi().getDashboard(serverUrl, token)
        // The dashboard lists three devices in this order with these statuses.
        assertEquals(listOf("online", "offline", "online"), dashboard.devices.map { it.status })
        assertTrue(dashboard.sessions.isNotEmpty() && dashboard.sessions.none { it.archived })
    }

    @Test
    fun only401sToRequestsWithATokenAreReported() {
        val reported = mutableListOf<String>()
        // The listener gets the token of each request answered with 401.
        ApiClient.unauthorizedListener = { _, token -> reported += token }
        try {
            assertEquals(401, assertThrows(ApiException::class.java) { SessionsApi().getDashboard(server.url, "stale") }.statusCode)
            // A request sent without any token also gets 401, but that one must not reach the
            // listener.
            assertEquals(401, assertThrows(ApiException::class.java) { ApiClient().getJson(server.url, "/dashboard") }.statusCode)
            assertEquals(listOf("stale"), reported)
        } finally {
            ApiClient.unauthorizedListener = null
        }
    }

    @Test
    fun errorBodyGivesApiExceptionWithItsCode() {
        val (serverUrl, token) = signIn()
        // A project name already in use on the server gives 409, and errorCode is read from the
        // error body.
        val error = assertThrows(ApiException::class.java) { SessionsApi().createProject(serverUrl, token, "dev-linux", "/home/alice/other", "allevex") }
        assertEquals(409, error.statusCode)
        assertEquals("project_name_conflict", error.errorCode)
    }
}
