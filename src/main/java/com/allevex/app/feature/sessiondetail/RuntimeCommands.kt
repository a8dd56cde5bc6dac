/*
 * Immutable load state for one session's runtime commands: begin opens a request under a fresh
 * key, and apply or fail settle it only when given that same key.
 */
package com.allevex.app.feature.sessiondetail

internal data class RuntimeCommands(
    val commands: List<RuntimeCommand> = emptyList(),
    val isLoading: Boolean = false,
    val isLoaded: Boolean = false,
    val stale: Boolean = false,
    val errorMessage: String? = null,
    val generation: Long = 0L,
    val requestKey: SessionRuntimeRequestKey? = null,
) {
    fun begin(sessionId: String): RuntimeCommands {
        // The generation rises on every begin, so repeated loads of one session still get distinct
        // keys.
        val nextGeneration = generation + 1L
        return copy(
            isLoading = true,
            stale = false,
            errorMessage = null,
            generation = nextGeneration,
            requestKey = SessionRuntimeRequestKey(sessionId, nextGeneration),
        )
    }

    fun apply(key: SessionRuntimeRequestKey, value: List<RuntimeCommand>): RuntimeCommands {
        // A different key means a later begin superseded this request, so its result is ignored.
        if (requestKey != key) return this
        return copy(
            commands = value,
            isLoading = false,
            isLoaded = true,
            stale = false,
            errorMessage = null,
        )
    }

    /**
     * Commands from earlier loads are kept; stale is true only when some exist.
     */
    fun fail(key: SessionRuntimeRequestKey, message: String): RuntimeCommands {
        if (requestKey != key) return this
        return copy(
            isLoading = false,
            isLoaded = false,
            stale = commands.isNotEmpty(),
            errorMessage = message,
        )
    }
}
