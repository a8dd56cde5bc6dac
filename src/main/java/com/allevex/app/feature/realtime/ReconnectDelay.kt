package com.allevex.app.feature.realtime

/**
 * Every call delegates to reconnectDelayMillis, so both always yield the same delay.
 */
private object ReconnectDelay : (Int) -> Long by ::reconnectDelayMillis
