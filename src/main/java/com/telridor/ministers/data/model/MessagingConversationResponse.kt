/*
 * Single-conversation reply body; decoding fails when either field is missing.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable data class MessagingConversationResponse(
    val success: Boolean,
    val conversation: MessageConversation
)
