/*
 * Groups one role's media into category summaries; missing categories decode as empty, missing
 * count as null.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RoleBasedMediaSummaryResponse(
    val role: String,
    val categories: List<RoleBasedMediaCategorySummary> = emptyList(),
    val count: Int? = null,
)
