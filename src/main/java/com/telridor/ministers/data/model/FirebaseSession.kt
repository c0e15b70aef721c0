package com.telridor.ministers.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A signed-in account as the server returns it. SessionStore keeps it as JSON; the tokens are what
 * TelridorApi sends to authenticate.
 */
@Serializable
data class FirebaseSession(
    val email: String,
    val role: String,
    @SerialName("id_token") val idToken: String,
    @SerialName("refresh_token") val refreshToken: String,
)
