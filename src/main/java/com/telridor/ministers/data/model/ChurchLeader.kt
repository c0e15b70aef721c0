/*
 * Serializable contact record whose fields all default to null, so absent keys still decode.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChurchLeader(
    val name: String? = null,
    val phone: String? = null,
    val email: String? = null
)
