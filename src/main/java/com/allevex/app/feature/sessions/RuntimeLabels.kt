/*
 * Exposes runtimeTypeLabel as an extension on a runtime type string.
 */
package com.allevex.app.feature.sessions

import com.allevex.app.model.runtimeTypeLabel

internal fun String.runtimeLabel(): String = runtimeTypeLabel(this)
