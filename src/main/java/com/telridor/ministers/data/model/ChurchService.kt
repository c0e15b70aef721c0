/*
 * Serializable pair of label and time, both required and non-null when decoding.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChurchService(val label: String, val time: String)
