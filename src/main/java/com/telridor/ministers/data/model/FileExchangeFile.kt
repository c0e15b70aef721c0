/*
 * Holds one file's name, path, modification date, size, URL and delete permission for kotlinx
 * serialization.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An absent size decodes to null and an absent can_delete to false, and every other field must be
 * present.
 */
@Serializable
data class FileExchangeFile(
    val name: String,
    val path: String,
    @SerialName("date_modified") val dateModified: String,
    val size: Int? = null,
    val url: String,
    @SerialName("can_delete") val canDelete: Boolean = false,
)
