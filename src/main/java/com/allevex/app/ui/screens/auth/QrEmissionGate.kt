/*
 * Lets a QR value through unless it equals the last one let through and less than 1,200 ms have
 * passed. A true result records both the value and the time. clearVisibleCode forgets only the
 * value, so the same code passes again at once.
 */
package com.allevex.app.ui.screens.auth

class QrEmissionGate {
    private var lastVisibleQrValue: String? = null
    private var lastEmissionAtMillis = 0L

    fun shouldEmit(
        qrValue: String,
        nowMillis: Long,
    ): Boolean {
        val repeatedVisibleValue = qrValue == lastVisibleQrValue
        // Example: the same value at 1000 and then 2100 ms gives 1100 < 1200, so the result is
        // false and the stored time stays 1000.
        if (repeatedVisibleValue && nowMillis - lastEmissionAtMillis < SameQrRetryDelayMillis) {
            return false
        }

        lastVisibleQrValue = qrValue
        lastEmissionAtMillis = nowMillis
        return true
    }

    fun clearVisibleCode() {
        lastVisibleQrValue = null
    }

    companion object {
        private const val SameQrRetryDelayMillis = 1_200L
    }
}
