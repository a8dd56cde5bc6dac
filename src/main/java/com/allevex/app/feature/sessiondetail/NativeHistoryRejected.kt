package com.allevex.app.feature.sessiondetail

/** Thrown when native history is rejected. */
class NativeHistoryRejected(val code: String?, message: String) : IllegalStateException(message)
