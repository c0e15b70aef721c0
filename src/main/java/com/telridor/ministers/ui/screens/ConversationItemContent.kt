/*
 * Draws one message of a conversation as a MessageBubble.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.MessageItem


class ConversationItemContent(
    private val items: List<MessageItem>,
    private val viewModel: MainViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val message = items[index]
        // The flag is true when the sender id equals the current profile id; with no profile the
        // left side is null, so it is false unless the sender id is null too.
        MessageBubble(message, viewModel.myProfile?.id == message.senderDirectoryUserId)
    }
}
