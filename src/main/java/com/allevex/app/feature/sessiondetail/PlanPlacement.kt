/*
 * Pairs plan documents grouped under string keys with a separate end list.
 */
package com.allevex.app.feature.sessiondetail

import com.allevex.app.api.PlanDocument

data class PlanPlacement(
    val before: Map<String, List<PlanDocument>>,
    val end: List<PlanDocument>,
)
