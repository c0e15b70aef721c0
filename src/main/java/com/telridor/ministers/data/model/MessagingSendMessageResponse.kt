/*
 * Serializable reply pairing a sent MessageItem with its MessageConversation and a success flag.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MessagingSendMessageResponse(
    val success: Boolean,
    val message: MessageItem,
    val conversation: MessageConversation
)
