package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import com.telridor.ministers.data.model.FileItem
import com.telridor.ministers.data.model.MessageConversation
import com.telridor.ministers.data.model.MessageItem
import com.telridor.ministers.data.model.MinisterProfile
import com.telridor.ministers.data.remote.TelridorApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loaders and senders for conversations, messages and folders run their
// network calls on the IO dispatcher and then update the observable state.
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = TelridorApi()

    private val conversations = mutableStateListOf<MessageConversation>()

    private val messages = mutableStateListOf<MessageItem>()

    private val folderItems = mutableStateMapOf<String, List<FileItem>>()

    suspend fun loadConversations(force: Boolean = false) {
        val currentSession = session ?: return
        // A non-empty list counts as cached and is reused unless force is set. An empty list
        // always triggers a fetch.
        if (conversations.isNotEmpty() && !force) {
            return
        }

        setConversationsLoading(true)
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchConversations(currentSession.email)
            }
        }.onSuccess { response ->
            conversations.clear()
            conversations += response
            setUnreadCount(conversations.sumOf { it.unreadCount })
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to load messages.")
        }
        setConversationsLoading(false)
    }

    suspend fun loadConversationMessages(conversationId: Int) {
        val currentSession = session ?: return
        setMessagesLoading(true)
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchMessages(currentSession.email, conversationId)
            }
        }.onSuccess { response ->
            messages.clear()
            messages += response
            // Runs only after the messages loaded, so a failed load leaves the conversation
            // unread.
            markConversationRead(conversationId)
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to load messages.")
        }
        setMessagesLoading(false)
    }

    suspend fun sendMessage(conversationId: Int, text: String): Boolean {
        val currentSession = session ?: return false
        // The trimmed text is what gets sent, and whitespace-only input returns false without a
        // network call.
        val safeText = text.trim()
        if (safeText.isEmpty()) {
            return false
        }

        setSendingMessage(true)
        val result = runCatching {
            withContext(Dispatchers.IO) {
                api.sendMessage(currentSession.email, conversationId, safeText)
            }
        }.onSuccess { response ->
            messages += response.message
            val index = conversations.indexOfFirst { it.id == conversationId }
            if (index >= 0) {
                // Only an entry already in the list is updated; a conversation not yet loaded is
                // not added here.
                conversations[index] = response.conversation
            }
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to send your message.")
        }
        // Runs after success or failure, so the sending flag always clears.
        setSendingMessage(false)
        return result.isSuccess
    }

    suspend fun openConversationWith(minister: MinisterProfile): Int? {
        val currentSession = session ?: return null
        val result = runCatching {
            withContext(Dispatchers.IO) {
                api.createOrOpenDirectConversation(currentSession.email, minister.id)
            }
        }.onSuccess { conversation ->
            val index = conversations.indexOfFirst { it.id == conversation.id }
            if (index >= 0) {
                conversations[index] = conversation
            } else {
                // A newly opened conversation goes to the top of the list.
                conversations.add(0, conversation)
            }
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to open a conversation.")
        }
        // Null means there is no session or the call failed.
        return result.getOrNull()?.id
    }

    suspend fun loadFolder(url: String) {
        // Any URL already in the map is never fetched again here; only refreshFolder reloads it.
        if (folderItems.containsKey(url)) {
            return
        }
        refreshFolder(url)
    }

}
