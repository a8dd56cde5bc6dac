/*
 * Computes the reconnect backoff: 1 s doubled per attempt, for up to five attempts, plus up to 25%
 * jitter, capped at 30 s.
 */
package com.allevex.app.feature.realtime

import kotlin.random.Random

fun reconnectDelayMillis(
    attempt: Int,
    randomUnit: Double = Random.nextDouble()
): Long {
    val exponent = attempt.coerceAtLeast(0).coerceAtMost(5)
    val baseDelay = (1_000L shl exponent).coerceAtMost(30_000L)
    val jitter = (baseDelay * 0.25 * randomUnit.coerceIn(0.0, 1.0)).toLong()
    return (baseDelay + jitter).coerceAtMost(30_000L)
}
