/*
 * Holds one plan revision with its hash, title and markdown; createdAt defaults to null.
 */
package com.allevex.app.api

data class PlanDocument(
  val planId: String,
  val revision: Int,
  val contentHash: String,
  val title: String,
  val markdown: String,
  val createdAt: String? = null
)
