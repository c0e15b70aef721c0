package com.telridor.ministers

import com.telridor.ministers.data.model.FirebaseSession

/**
 * Tells the server through api that the conversation is read for the session's email.
 */
internal fun MainViewModel.markConversationReadOnServer(current: FirebaseSession, conversationId: Int) {
    api.markConversationRead(current.email, conversationId)
}
