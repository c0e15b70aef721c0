/*
 * Message list reply; a missing messages key decodes to empty.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

@Serializable data class MessagingMessagesResponse(
    val success: Boolean,
    val messages: List<MessageItem> = emptyList()
)
