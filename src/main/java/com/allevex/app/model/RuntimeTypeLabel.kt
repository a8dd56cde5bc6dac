package com.allevex.app.model

/** Human label for a runtime type id: "dsh" reads "DSH", others are capitalised ("codex" -> "Codex"). */
fun runtimeTypeLabel(type: String): String =
    if (type == "dsh") "DSH" else type.replaceFirstChar { it.uppercase() }
