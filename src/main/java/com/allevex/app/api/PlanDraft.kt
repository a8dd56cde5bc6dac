/*
 * Holds a plan draft; planId reuses draftId unless given, and revision starts at 1.
 */
package com.allevex.app.api

data class PlanDraft(
  val draftId: String,
  val content: String,
  val contentState: String,
  val planId: String = draftId,
  val revision: Int = 1
)
