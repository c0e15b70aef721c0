package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.AnnouncementItem
import com.telridor.ministers.data.model.Church
import com.telridor.ministers.data.model.TelridorEvent
import com.telridor.ministers.data.model.DocumentLink
import com.telridor.ministers.data.model.DocumentLinks
import com.telridor.ministers.data.model.FileExchangeBreadcrumb
import com.telridor.ministers.data.model.FileExchangeFile
import com.telridor.ministers.data.model.FileExchangeFolder
import com.telridor.ministers.data.model.FileItem
import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.model.MessageConversation
import com.telridor.ministers.data.model.MessageItem
import com.telridor.ministers.data.model.MessagePerson
import com.telridor.ministers.data.model.MinisterProfile
import com.telridor.ministers.data.model.MinistersMessage
import com.telridor.ministers.data.model.RoleBasedMediaCategorySummary
import com.telridor.ministers.data.model.RoleBasedMediaItem
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import kotlinx.coroutines.launch

// View model that keeps the app's session, loading flags, lists and caches as observable state.
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = TelridorApi(application)
    private val sessionStore = SessionStore(application)

    /**
     * Kotlin runs initializers in declaration order, so this block runs once api and sessionStore
     * exist but before session, myProfile and every state field declared below are set up.
     */
    init {
        refreshPushTokenIfPossible()
    }

    /**
     * Read synchronously from the store at construction, so a saved session counts as signed in
     * before restoreSession has run. The setter is private, so only this view model changes it.
     */
    var session by mutableStateOf<FirebaseSession?>(sessionStore.readSession())
        private set
    var myProfile by mutableStateOf<MessagePerson?>(sessionStore.readProfile())
        private set
    var globalMessage by mutableStateOf<String?>(null)
        private set

    /**
     * Each area has its own busy flag, so loads in different areas can overlap without one
     * clearing another's indicator.
     */
    var isRestoringSession by mutableStateOf(false)
        private set
    var isSigningIn by mutableStateOf(false)
        private set
    var isCreatingAccount by mutableStateOf(false)
        private set
    var isSigningOut by mutableStateOf(false)
        private set
    var isChurchesLoading by mutableStateOf(false)
        private set
    var isEventsLoading by mutableStateOf(false)
        private set
    var isDirectoryLoading by mutableStateOf(false)
        private set
    var isConversationsLoading by mutableStateOf(false)
        private set
    var isMessagesLoading by mutableStateOf(false)
        private set
    var isSendingMessage by mutableStateOf(false)
        private set
    var isFileExchangeLoading by mutableStateOf(false)
        private set
    var isUploadingMedia by mutableStateOf(false)
        private set
    var isRoleBasedMediaLoading by mutableStateOf(false)
        private set
    var isAnnouncementsLoading by mutableStateOf(false)
        private set
    var isMinistersMessageLoading by mutableStateOf(false)
        private set
    var isMediaBootstrapLoading by mutableStateOf(false)
        private set
    var mediaBootstrapProgress by mutableStateOf(0f)
        private set
    var mediaBootstrapLabel by mutableStateOf("Preparing media library...")
        private set
    var selectedRoleBasedMediaCategory by mutableStateOf("all")
        private set
    var pendingApprovalMessage by mutableStateOf<String?>(null)
        private set

    val churches: SnapshotStateList<Church> = mutableStateListOf<Church>()
    val events: SnapshotStateList<TelridorEvent> = mutableStateListOf<TelridorEvent>()
    val ministers: SnapshotStateList<MinisterProfile> = mutableStateListOf<MinisterProfile>()
    val conversations: SnapshotStateList<MessageConversation> = mutableStateListOf<MessageConversation>()
    val messages: SnapshotStateList<MessageItem> = mutableStateListOf<MessageItem>()
    /**
     * Keyed by folder; folderLoading uses the same keys, so a folder's items and its busy flag are
     * tracked separately per folder.
     */
    val folderItems: SnapshotStateMap<String, List<FileItem>> = mutableStateMapOf<String, List<FileItem>>()
    val folderLoading: SnapshotStateMap<String, Boolean> = mutableStateMapOf<String, Boolean>()
    val fileExchangeFolders: SnapshotStateList<FileExchangeFolder> = mutableStateListOf<FileExchangeFolder>()
    val fileExchangeFiles: SnapshotStateList<FileExchangeFile> = mutableStateListOf<FileExchangeFile>()
    val fileExchangeBreadcrumbs: SnapshotStateList<FileExchangeBreadcrumb> = mutableStateListOf<FileExchangeBreadcrumb>()
    val roleBasedMediaItems: SnapshotStateList<RoleBasedMediaItem> = mutableStateListOf<RoleBasedMediaItem>()
    val roleBasedMediaCategories: SnapshotStateList<RoleBasedMediaCategorySummary> = mutableStateListOf<RoleBasedMediaCategorySummary>()
    /**
     * Kept private. Screens observe roleBasedMediaItems, and this map only holds lists already
     * fetched, keyed by a string.
     */
    private val roleBasedMediaCache = mutableStateMapOf<String, List<RoleBasedMediaItem>>()
    val announcements: SnapshotStateList<AnnouncementItem> = mutableStateListOf<AnnouncementItem>()
    var activeAnnouncement by mutableStateOf<AnnouncementItem?>(null)
        private set
    var ministersMessage by mutableStateOf<MinistersMessage?>(null)
        private set
    var fileExchangePath by mutableStateOf("")
        private set
    var canUploadToFileExchange by mutableStateOf(false)
        private set
    var isFileExchangeSuperAdmin by mutableStateOf(false)
        private set
    var myFileExchangeFolderPath by mutableStateOf("")
        private set
    var unreadCount by mutableStateOf(0)
        private set
    var announcementUnseenCount by mutableStateOf(0)
        private set

    /**
     * A fixed list taken once at construction. Unlike the fields above, it is not snapshot state.
     */
    val documentLinks: List<DocumentLink> = DocumentLinks.documents

    /**
     * Depends only on session being non-null, which includes a session read back from the store at
     * startup.
     */
    fun isSignedIn(): Boolean = session != null

    fun loadInitialData() {
        // All three run in one coroutine in viewModelScope, so they are cancelled when the view
        // model is cleared. Churches and events are requested before the session is restored.
        viewModelScope.launch {
            loadChurches()
            loadEvents()
            restoreSession()
        }
    }

}
