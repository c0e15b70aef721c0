package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * One file of a folder listing on the file host; encodedName is the URL-safe form appended to the
 * folder's address.
 */
@Serializable
data class FileItem(
    val name: String,
    val encodedName: String,
)
