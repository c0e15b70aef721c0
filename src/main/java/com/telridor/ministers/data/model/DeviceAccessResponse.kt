/*
 * Decodes a device access verdict; absent message or error fields become null.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceAccessResponse(
    val allowed: Boolean,
    val message: String? = null,
    val error: String? = null,
)
