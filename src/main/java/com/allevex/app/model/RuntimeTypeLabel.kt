package com.allevex.app.model

/** Display name of a runtime type id ("codex" -> "Codex", "dsh" -> "DSH"). */
fun runtimeTypeLabel(type: String): String = when (type.lowercase()) {
    "dsh" -> "DSH"
    else -> type.replaceFirstChar { it.titlecase() }
}
