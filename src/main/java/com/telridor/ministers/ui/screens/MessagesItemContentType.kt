/*
 * Adapts a per-conversation content-type function to an index-based one; an index outside items
 * throws when looked up.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MessageConversation

class MessagesItemContentType(
    private val contentType: (MessageConversation) -> Any?,
    private val items: List<MessageConversation>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
