package com.allevex.app.model

/** A computer paired with the account; os is the reported platform, if any. */
data class AgentDevice(
    val id: String,
    val name: String,
    val os: String?,
    val online: Boolean,
    val lastSeenAt: String?,
    val createdAt: String?,
)
