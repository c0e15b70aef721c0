/*
 * Holds one file-exchange directory listing decoded with kotlinx.serialization, with snake_case
 * JSON keys mapped to properties.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only current_path is required; any absent key defaults to an empty list, false or an empty
 * string, so sparse JSON still decodes.
 */
@Serializable
data class FileExchangeListingResponse(
    @SerialName("current_path") val currentPath: String,
    val folders: List<FileExchangeFolder> = emptyList(),
    val files: List<FileExchangeFile> = emptyList(),
    @SerialName("can_upload_here") val canUploadHere: Boolean = false,
    @SerialName("is_super_admin") val isSuperAdmin: Boolean = false,
    @SerialName("my_folder_path") val myFolderPath: String = "",
    val breadcrumbs: List<FileExchangeBreadcrumb> = emptyList()
)
