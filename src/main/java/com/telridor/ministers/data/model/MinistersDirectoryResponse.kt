/*
 * Serializable ministers directory, where an absent directory field decodes as an empty list.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MinistersDirectoryResponse(
    val directory: List<MinisterProfile> = emptyList()
)
