package com.allevex.app.feature.realtime

import kotlinx.coroutines.channels.Channel

/**
 * onOpen defaults to doing nothing, so callers may omit it.
 */
fun channelListener(incoming: Channel<String>, onOpen: () -> Unit = {}) = ChannelWebSocketListener(incoming, onOpen)
