/*
 * Gives the lazy list a key for each index by applying key to that conversation.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MessageConversation

class MessagesItemKey(
    private val key: (MessageConversation) -> Any,
    private val items: List<MessageConversation>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
