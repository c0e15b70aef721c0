package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 牧者信息数据模型 */
@Serializable
data class MinistersMessage(
    val title: String,
    val content: String,
    @SerialName("image_url") val imageUrl: String = ""
)
