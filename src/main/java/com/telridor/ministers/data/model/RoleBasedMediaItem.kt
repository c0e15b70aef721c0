/*
 * Holds one serializable media entry; category and expiresAt default to null when absent from the
 * input.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * expiresAt is read from and written to the expires_at key.
 */
@Serializable
data class RoleBasedMediaItem(
    val id: Int,
    val title: String,
    val path: String,
    val type: String,
    val category: String? = null,
    val url: String,
    @SerialName("expires_at")
    val expiresAt: String? = null
)
