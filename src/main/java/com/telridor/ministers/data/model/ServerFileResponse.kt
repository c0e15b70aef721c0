/*
 * Holds the decoded file list; when the files field is absent it is an empty list.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ServerFileResponse(
    val files: List<FileItem> = emptyList(),
)
