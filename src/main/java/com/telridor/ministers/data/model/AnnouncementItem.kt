package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AnnouncementItem(
    val id: Int,
    val title: String,
    val message: String,
    @SerialName("created_at") val createdAt: String? = null,
    val seen: Boolean = false,
)
