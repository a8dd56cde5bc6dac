/*
 * Holds the cloud auth origin, overridable by a system property.
 */
package com.allevex.app.api

internal object AinowCloud {
    val ORIGIN: String = System.getProperty("allevex.cloudOrigin") ?: "https://auth-service.example"
}
