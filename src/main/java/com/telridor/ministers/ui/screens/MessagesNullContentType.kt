package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.MessageConversation

// Default content type: every conversation shares the same (null) type.
object MessagesNullContentType : Function1<MessageConversation, Nothing?> {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override fun invoke(item: MessageConversation): Nothing? = null
}
