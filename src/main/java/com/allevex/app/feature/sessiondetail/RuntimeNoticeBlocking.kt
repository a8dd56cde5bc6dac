/*
 * Holds a scope string and a target id as one immutable value.
 */
package com.allevex.app.feature.sessiondetail

data class RuntimeNoticeBlocking(
    val scope: String,
    val targetId: String,
)
