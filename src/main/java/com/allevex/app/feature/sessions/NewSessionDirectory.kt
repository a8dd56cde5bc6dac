package com.allevex.app.feature.sessions

data class NewSessionPathEntry(val path: String, val name: String)

/** A listed folder of a device: its resolved path and sub-folders. */
data class NewSessionDirectory(val path: String, val entries: List<NewSessionPathEntry>)
