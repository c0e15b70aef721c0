/*
 * Sends the current draft to a conversation and clears it only when sendMessage returns true, so
 * text from a failed send stays in place.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState

import com.telridor.ministers.MainViewModel

internal suspend fun sendConversationMessage(
    viewModel: MainViewModel,
    conversationId: Int,
    draft: MutableState<String>,
) {
    if (viewModel.sendMessage(conversationId, draft.value)) draft.value = ""
}
