/*
 * Decodes subdirectory names; a missing subdirs field yields an empty list.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DirectoryResponse(
    val subdirs: List<String> = emptyList(),
)
