package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The ministers message shown on the home screen. */
@Serializable
data class MinistersMessage(
    val title: String,
    val content: String,
    @SerialName("image_url") val imageUrl: String = ""
)
