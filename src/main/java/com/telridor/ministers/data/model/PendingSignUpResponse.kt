package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * 注册提交响应，所有字段均可缺省。
 */
@Serializable
data class PendingSignUpResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val error: String? = null,
    val status: String? = null
)
