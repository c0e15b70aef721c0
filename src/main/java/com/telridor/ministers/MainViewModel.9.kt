package com.telridor.ministers

import android.app.Application
import android.os.Build
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.AnnouncementItem
import com.telridor.ministers.data.model.TelridorEvent
import com.telridor.ministers.data.model.FileExchangeBreadcrumb
import com.telridor.ministers.data.model.FileExchangeFile
import com.telridor.ministers.data.model.FileExchangeFolder
import com.telridor.ministers.data.model.FileExchangeListingResponse
import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.model.MessageConversation
import com.telridor.ministers.data.model.MessageItem
import com.telridor.ministers.data.model.MinisterProfile
import com.telridor.ministers.data.model.MinistersMessage
import com.telridor.ministers.data.model.RoleBasedMediaCategorySummary
import com.telridor.ministers.data.model.RoleBasedMediaItem
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import com.telridor.ministers.push.FirebasePushManager
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the screen state as Compose snapshot state. Each private mutable holder has a public
 * read-only view, so screens can observe the state but only this class changes it.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionStore = SessionStore(application)
    private val api = TelridorApi(sessionStore)
    /**
     * The stored session is restored when the model is created, so a signed-in user starts signed
     * in without a new login.
     */
    private val _session = mutableStateOf<FirebaseSession?>(sessionStore.loadSession())
    private val _myProfile = mutableStateOf<MinisterProfile?>(null)
    private val _ministersMessage = mutableStateOf<MinistersMessage?>(null)
    private val _ministers = mutableStateListOf<MinisterProfile>()
    private val _conversations = mutableStateListOf<MessageConversation>()
    private val _messages = mutableStateListOf<MessageItem>()
    private val _messageLoading = mutableStateOf(false)
    private val _fileExchangePath = mutableStateOf("")
    private val _fileExchangeFolders = mutableStateListOf<FileExchangeFolder>()
    private val _fileExchangeFiles = mutableStateListOf<FileExchangeFile>()
    private val _fileExchangeBreadcrumbs = mutableStateListOf<FileExchangeBreadcrumb>()
    private val _canUploadToFileExchange = mutableStateOf(false)
    private val _isFileExchangeSuperAdmin = mutableStateOf(false)
    private val _myFileExchangeFolderPath = mutableStateOf("")
    private val _roleBasedMediaItems = mutableStateListOf<RoleBasedMediaItem>()
    private val _roleBasedMediaCategories = mutableStateListOf<RoleBasedMediaCategorySummary>()
    private val _roleBasedMediaCache: SnapshotStateMap<String, List<RoleBasedMediaItem>> = mutableStateMapOf()
    private val _selectedRoleBasedMediaCategory = mutableStateOf("all")
    private val _announcements = mutableStateListOf<AnnouncementItem>()
    private val _activeAnnouncement = mutableStateOf<AnnouncementItem?>(null)
    private val _announcementUnseenCount = mutableIntStateOf(0)
    private val _globalMessage = mutableStateOf<String?>(null)
    private val _pendingApprovalMessage = mutableStateOf<String?>(null)
    private val _unreadCount = mutableIntStateOf(0)
    private val _myProfileLoading = mutableStateOf(false)
    private val _ministersLoading = mutableStateOf(false)
    private val _conversationLoading = mutableStateOf(false)
    private val _fileExchangeLoading = mutableStateOf(false)
    private val _roleBasedMediaLoading = mutableStateOf(false)
    private val _announcementLoading = mutableStateOf(false)
    private val _ministersMessageLoading = mutableStateOf(false)
    private val _yearLoading = mutableStateOf(false)
    private val _sending = mutableStateOf(false)
    private val _events = mutableStateListOf<TelridorEvent>()
    private val _transportStops = mutableStateListOf<TransportStop>()
    private val _yearRootError = mutableStateOf<String?>(null)
    private val _mediaBootstrapLoading = mutableStateOf(false)
    private val _mediaBootstrapProgress = mutableFloatStateOf(0f)
    private val _mediaBootstrapLabel = mutableStateOf("Preparing media library...")

    val session: FirebaseSession? by _session
    val myProfile: MinisterProfile? by _myProfile
    val ministersMessage: MinistersMessage? by _ministersMessage
    val ministers: List<MinisterProfile> = _ministers
    val conversations: SnapshotStateList<MessageConversation> = _conversations
    val messages: List<MessageItem> = _messages
    val messageLoading: Boolean by _messageLoading
    val fileExchangePath: String by _fileExchangePath
    val fileExchangeFolders: List<FileExchangeFolder> = _fileExchangeFolders
    val fileExchangeFiles: List<FileExchangeFile> = _fileExchangeFiles
    val fileExchangeBreadcrumbs: List<FileExchangeBreadcrumb> = _fileExchangeBreadcrumbs
    val canUploadToFileExchange: Boolean by _canUploadToFileExchange
    val isFileExchangeSuperAdmin: Boolean by _isFileExchangeSuperAdmin
    val myFileExchangeFolderPath: String by _myFileExchangeFolderPath
    val roleBasedMediaItems: List<RoleBasedMediaItem> = _roleBasedMediaItems
    val roleBasedMediaCategories: List<RoleBasedMediaCategorySummary> = _roleBasedMediaCategories
    val selectedRoleBasedMediaCategory: String by _selectedRoleBasedMediaCategory
    val announcements: List<AnnouncementItem> = _announcements
    val activeAnnouncement: AnnouncementItem? by _activeAnnouncement
    val announcementUnseenCount: Int by _announcementUnseenCount
    val globalMessage: String? by _globalMessage
    val pendingApprovalMessage: String? by _pendingApprovalMessage
    val unreadCount: Int by _unreadCount
    val myProfileLoading: Boolean by _myProfileLoading
    val ministersLoading: Boolean by _ministersLoading
    val conversationLoading: Boolean by _conversationLoading
    val fileExchangeLoading: Boolean by _fileExchangeLoading
    val roleBasedMediaLoading: Boolean by _roleBasedMediaLoading
    val announcementLoading: Boolean by _announcementLoading
    val ministersMessageLoading: Boolean by _ministersMessageLoading
    val yearLoading: Boolean by _yearLoading
    val sending: Boolean by _sending
    val events: List<TelridorEvent> = _events
    val transportStops: List<TransportStop> = _transportStops
    val yearRootError: String? by _yearRootError
    val mediaBootstrapLoading: Boolean by _mediaBootstrapLoading
    val mediaBootstrapProgress: Float by _mediaBootstrapProgress
    val mediaBootstrapLabel: String by _mediaBootstrapLabel

    suspend fun loadMinistersMessage(force: Boolean) {
        // A cached message is reused unless force is set. The sign-in refresh always passes true.
        if (ministersMessage != null && !force) {
            return
        }

        _ministersMessageLoading.value = true
        try {
            // The request runs on the IO dispatcher. The result is written back on the caller's
            // context, which keeps snapshot writes off the IO thread.
            val message = withContext(Dispatchers.IO) { api.fetchMinistersMessage() }
            _ministersMessage.value = message
        } catch (e: Throwable) {
            // On failure the earlier message is kept, and the error text, or a fallback, goes to
            // the global message.
            _globalMessage.value = e.message ?: "Unable to load the ministers message."
        } finally {
            _ministersMessageLoading.value = false
        }
    }

    fun dismissMessage() {
        _globalMessage.value = null
    }

    fun clearPendingApprovalMessage() {
        _pendingApprovalMessage.value = null
    }

    fun showMessage(message: String) {
        _globalMessage.value = message
    }

    /**
     * Each loader is awaited in turn, so a slow profile request delays every later refresh.
     */
    private suspend fun refreshSignedInData() {
        loadProfile(true)
        loadMinisters(true)
        loadConversations(true)
        loadAnnouncements(true)
        loadMinistersMessage(force = true)
        ensureRoleBasedMediaPreloaded(force = true)
    }

    /**
     * Every listing field is replaced together, so folders, files, breadcrumbs and permissions
     * always describe the same path.
     */
    private fun applyFileExchangeListing(listing: FileExchangeListingResponse) {
        _fileExchangePath.value = listing.currentPath
        _fileExchangeFolders.clear()
        _fileExchangeFolders.addAll(listing.folders)
        _fileExchangeFiles.clear()
        _fileExchangeFiles.addAll(listing.files)
        _fileExchangeBreadcrumbs.clear()
        _fileExchangeBreadcrumbs.addAll(listing.breadcrumbs)
        _canUploadToFileExchange.value = listing.canUploadHere
        _isFileExchangeSuperAdmin.value = listing.isSuperAdmin
        _myFileExchangeFolderPath.value = listing.myFolderPath
    }

    private fun markConversationRead(conversationId: Int) {
        // With no session this returns before launching anything, so the local unread counts stay
        // as they are.
        val sessionSnapshot = session ?: return
        viewModelScope.launch {
            // The local state is updated even when the server call fails.
            runCatching {
                withContext(Dispatchers.IO) {
                    api.markConversationRead(sessionSnapshot, conversationId)
                }
            }
            // Only the matching conversation is zeroed. The others keep their counts.
            _conversations.replaceAll { conversation ->
                if (conversation.id == conversationId) conversation.copy(unreadCount = 0) else conversation
            }
            // The total is summed again rather than decremented, so it cannot drift. For example,
            // counts 3 and 2 become 0 and 2, and the total becomes 2.
            _unreadCount.value = _conversations.sumOf { it.unreadCount }
        }
    }

    /**
     * This resets fields to the same defaults they start with ("all", the preparing label, empty
     * paths). Those values must stay in step with the declarations above. The stored session is
     * cleared last.
     */
    private fun clearSession() {
        _session.value = null
        _myProfile.value = null
        _ministers.clear()
        _conversations.clear()
        _messages.clear()
        _fileExchangeFolders.clear()
        _fileExchangeFiles.clear()
        _fileExchangeBreadcrumbs.clear()
        _roleBasedMediaItems.clear()
        _roleBasedMediaCategories.clear()
        _roleBasedMediaCache.clear()
        _announcements.clear()
        _activeAnnouncement.value = null
        _ministersMessage.value = null
        _announcementUnseenCount.value = 0
        _pendingApprovalMessage.value = null
        _mediaBootstrapLoading.value = false
        _mediaBootstrapProgress.value = 0f
        _mediaBootstrapLabel.value = "Preparing media library..."
        _selectedRoleBasedMediaCategory.value = "all"
        _fileExchangePath.value = ""
        _canUploadToFileExchange.value = false
        _isFileExchangeSuperAdmin.value = false
        _myFileExchangeFolderPath.value = ""
        _unreadCount.value = 0
        sessionStore.clearSession()
    }

    /**
     * The session is passed as a lambda, so the sync reads the current value when it runs rather
     * than the value at this call.
     */
    private fun refreshPushTokenIfPossible() {
        FirebasePushManager.refreshAndSync(
            getApplication(),
            sessionStore,
            api,
            { session },
            ::deviceName
        )
    }

    /**
     * songs and sermonAudio share the audio type. The request category below is what separates
     * them. Unmapped ids give null.
     */
    private fun mediaRequestType(categoryId: String): String? = when (categoryId) {
        "songs" -> "audio"
        "video" -> "video"
        "document" -> "document"
        "sermonAudio" -> "audio"
        else -> null
    }

    /**
     * video and document give null here, so they are filtered by type alone.
     */
    private fun mediaRequestCategory(categoryId: String): String? = when (categoryId) {
        "songs" -> "song"
        "sermonAudio" -> "sermon_audio"
        "privateMedia" -> "private"
        else -> null
    }

    /**
     * Known ids come first in the preferred order, then any others in server order, and "all" is
     * never loaded. For example, [all, video, extra, songs] becomes [songs, video, extra].
     */
    private fun mediaCategoryLoadOrder(categories: List<RoleBasedMediaCategorySummary>): List<String> {
        val preferredOrder = listOf("sermonAudio", "songs", "video", "document", "privateMedia")
        val known = categories.map { it.id }.filterNot { it == "all" }
        return preferredOrder.filter { it in known } + known.filterNot { it in preferredOrder }
    }

    private fun mediaCategoryLabel(categoryId: String): String = when (categoryId) {
        "songs" -> "songs"
        "video" -> "videos"
        "document" -> "documents"
        "sermonAudio" -> "sermon audio"
        "privateMedia" -> "private media"
        else -> "media"
    }

    /**
     * Progress is clamped to 0..1, and both writes happen on Main, so callers on IO can report
     * progress directly.
     */
    private suspend fun updateMediaBootstrapState(progress: Float, label: String) {
        withContext(Dispatchers.Main) {
            _mediaBootstrapProgress.value = progress.coerceIn(0f, 1f)
            _mediaBootstrapLabel.value = label
        }
    }

    /**
     * The earliest service-time date wins. Only when no service time parses does it fall back to
     * startDate, then endDate. For example, service dates 2 and 5 give 2, even if startDate is 1.
     */
    private fun earliestEventDate(event: TelridorEvent): LocalDate? =
        event.serviceTimes.mapNotNull { it.date?.let(::parseIsoDate) }.minOrNull()
            ?: parseIsoDate(event.startDate)
            ?: parseIsoDate(event.endDate)

    /**
     * This mirrors earliestEventDate: the latest service-time date first, then endDate, then
     * startDate.
     */
    private fun latestEventDate(event: TelridorEvent): LocalDate? =
        event.serviceTimes.mapNotNull { it.date?.let(::parseIsoDate) }.maxOrNull()
            ?: parseIsoDate(event.endDate)
            ?: parseIsoDate(event.startDate)

    /**
     * Blank input and any text that LocalDate.parse rejects both give null instead of throwing.
     * The expected form is ISO yyyy-MM-dd.
     */
    private fun parseIsoDate(value: String?): LocalDate? = runCatching {
        if (value.isNullOrBlank()) null else LocalDate.parse(value)
    }.getOrNull()

    /**
     * trim drops the separating space when the manufacturer or the model is empty.
     */
    private fun deviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
}
