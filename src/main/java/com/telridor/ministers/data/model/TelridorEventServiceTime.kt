/*
 * Serializable date and time, kept as unparsed strings that default to null when absent.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TelridorEventServiceTime(
    val date: String? = null,
    val time: String? = null
)
