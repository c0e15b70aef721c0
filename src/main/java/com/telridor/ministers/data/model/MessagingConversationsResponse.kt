/*
 * Conversation list reply; an absent conversations key decodes as an empty list.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable data class MessagingConversationsResponse(
    val success: Boolean,
    val conversations: List<MessageConversation> = emptyList()
)
