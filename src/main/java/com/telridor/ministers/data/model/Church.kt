package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * Serializable with kotlinx.serialization, so any field with a default may be absent from decoded
 * input; only id and location are required.
 */
@Serializable
data class Church(
    val id: String,
    val location: String,
    val addr1: String? = null,
    val city: String? = null,
    val state: String? = null,
    val zip: String? = null,
    val full: String? = null,
    val map: String? = null,
    val img: String? = null,
    val services: List<ChurchService> = emptyList(),
    val pastor: ChurchLeader? = null,
    val a1: ChurchLeader? = null,
    val a2: ChurchLeader? = null
) {
    /**
     * Joins the non-null city and state with ", ", for example "Austin, TX", or just "Austin" when
     * state is null; when both are null it falls back to addr1, then to "".
     */
    val locationSummary: String
        get() = listOfNotNull(city, state).joinToString(", ").ifBlank { addr1 ?: "" }
}
