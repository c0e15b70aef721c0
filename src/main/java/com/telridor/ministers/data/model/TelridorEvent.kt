/*
 * Holds one event decoded from JSON by kotlinx.serialization, with its text, date and time
 * strings, optional button, image and service times.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonNames

/**
 * Decoding fails when id, title, location or description is absent, because only these have no
 * default; every other key may be left out.
 */
@Serializable
data class TelridorEvent(
    val id: String,
    val title: String,
    val category: String? = null,
    // accept alternate key spellings for the image URL
    @JsonNames("imageURL", "imageUrl", "image_url", "image")
    val imageUrl: String? = null,
    val startDate: String? = null,
    val endDate: String? = null,
    val startTime: String? = null,
    val location: String,
    val description: String,
    val buttonText: String? = null,
    val buttonLink: String? = null,
    val featured: Boolean? = null,
    val serviceTimes: List<TelridorEventServiceTime> = emptyList()
)
