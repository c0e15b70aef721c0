package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FileExchangeFolder(
    val name: String,
    val path: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("can_delete") val canDelete: Boolean = false,
)
