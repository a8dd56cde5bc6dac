@file:JvmName("AnnouncementsApiKt")

package com.allevex.app.api

import java.time.Instant

// Epoch millis of an ISO-8601 instant, or 0 when it cannot be parsed.
fun announcementTimestamp(value: String): Long = runCatching { Instant.parse(value).toEpochMilli() }.getOrDefault(0L)
