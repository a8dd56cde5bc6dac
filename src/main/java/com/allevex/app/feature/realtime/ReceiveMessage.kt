/*
 * Suspends for the next string from the channel and returns null once the channel is closed,
 * instead of throwing.
 */
package com.allevex.app.feature.realtime

import kotlinx.coroutines.channels.Channel

internal suspend fun receiveMessage(incoming: Channel<String>): String? =
    incoming.receiveCatching().getOrNull()
