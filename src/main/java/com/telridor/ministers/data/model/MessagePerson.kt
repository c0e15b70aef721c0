/*
 * Holds a person record decoded with kotlinx.serialization; only id and name are required, and any
 * other key that is absent defaults to null.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each SerialName value equals its property name, so the JSON keys match the property names
 * exactly.
 */
@Serializable
data class MessagePerson(
    val id: String,
    val name: String,
    val email: String? = null,
    val church: String? = null,
    @SerialName("homeChurch")
    val homeChurch: String? = null,
    val city: String? = null,
    val state: String? = null,
    @SerialName("ministerClass")
    val ministerClass: String? = null,
    @SerialName("profilePicture")
    val profilePicture: String? = null,
    @SerialName("isOnline")
    val isOnline: Boolean? = null
)
