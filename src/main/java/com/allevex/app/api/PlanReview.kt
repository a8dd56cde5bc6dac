/*
 * Holds a review tied to one plan revision and its content hash.
 */
package com.allevex.app.api

data class PlanReview(
  val reviewId: String,
  val planId: String,
  val planRevision: Int,
  val contentHash: String,
  val status: String
)
