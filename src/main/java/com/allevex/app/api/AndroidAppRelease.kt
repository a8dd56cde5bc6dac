/*
 * Holds an Android app release's version name and download URL.
 */
package com.allevex.app.api

data class AndroidAppRelease(
  val versionName: String,
  val downloadUrl: String,
)
