/*
 * Shows one conversation card per lazy-list index and opens that conversation's route when tapped.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.MessageConversation

class MessagesItem(
    private val items: List<MessageConversation>,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        ConversationCard(
            conversation = item,
            onClick = remember(navController, item) {
                { navController.navigate("conversation/${item.id}") }
            },
        )
    }
}
