/*
 * Wraps reconnectDelayMillis as a singleton (Int) -> Long function object that passes every call
 * to it.
 */
package com.allevex.app.feature.realtime

internal object ReconnectDelay : (Int) -> Long by ::reconnectDelayMillis
