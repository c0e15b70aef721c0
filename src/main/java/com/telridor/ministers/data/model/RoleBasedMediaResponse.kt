/*
 * Carries one role's media items; missing items decode as empty, missing count as null.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RoleBasedMediaResponse(
    val role: String,
    val items: List<RoleBasedMediaItem> = emptyList(),
    val count: Int? = null,
)
