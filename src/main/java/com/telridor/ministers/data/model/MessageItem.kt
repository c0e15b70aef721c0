/*
 * Serializable model of one message within a conversation, read from and written to JSON.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * Sender and createdAt default to null, so JSON lacking those keys still decodes.
 */
@Serializable
data class MessageItem(
    val id: Int,
    val conversationId: Int,
    val senderDirectoryUserId: String,
    val sender: MessagePerson? = null,
    val text: String,
    val createdAt: String? = null,
)
