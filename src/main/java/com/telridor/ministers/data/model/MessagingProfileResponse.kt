/*
 * Serializable reply holding a success flag and one MessagePerson profile.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagingProfileResponse(
    val success: Boolean,
    val profile: MessagePerson
)
