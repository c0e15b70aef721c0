/*
 * Holds one conversation's summary for listing: only id, type and title are required.
 */
package com.telridor.ministers.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, any missing optional field takes its default, so an absent unreadCount reads as
 * 0.
 */
@Serializable
data class MessageConversation(
    val id: Int,
    val type: String,
    val title: String,
    val groupTitle: String? = null,
    val avatar: String? = null,
    val participants: List<MessagePerson> = emptyList(),
    val otherProfiles: List<MessagePerson> = emptyList(),
    val lastMessagePreview: String? = null,
    val lastMessageAt: String? = null,
    val unreadCount: Int = 0,
)
