package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * The reply to a sign-up request; every field may be absent.
 */
@Serializable
data class PendingSignUpResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val error: String? = null,
    val status: String? = null
)
