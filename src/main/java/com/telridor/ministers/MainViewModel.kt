/*
 * Holds the signed-in state of the app and the data its screens show as Compose snapshot state,
 * fetching it through TelridorApi and keeping the session, profile and push token in SessionStore.
 * Most suspend loaders share one shape: return early when data is already present and not forced,
 * set a loading flag, run the call on the IO dispatcher inside runCatching, replace the list on
 * success or put the error text in globalMessage, then clear the flag. Sign-in and session restore
 * both refresh the session, register the device, store the session and then call
 * refreshSignedInData, which reloads the account-bound data in a fixed order. A failed restore, a
 * pending-approval result and sign-out all go through clearSession, which wipes account-bound
 * state and the stored session.
 */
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
import android.os.Build
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.AnnouncementItem
import com.telridor.ministers.data.model.Church
import com.telridor.ministers.data.model.TelridorEvent
import com.telridor.ministers.data.model.DocumentLink
import com.telridor.ministers.data.model.DocumentLinks
import com.telridor.ministers.data.model.FileExchangeBreadcrumb
import com.telridor.ministers.data.model.FileExchangeFile
import com.telridor.ministers.data.model.FileExchangeFolder
import com.telridor.ministers.data.model.FileExchangeListingResponse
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
import com.telridor.ministers.push.FirebasePushManager
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// View model that keeps the app's session, loading flags, lists and caches as observable state.
class MainViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Shared with FirebasePushManager and used for every network call here; it has to be declared
     * before the init block, which reads it.
     */
    internal val api = TelridorApi(application)
    private val sessionStore = SessionStore(application)

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block sees
     * api and sessionStore but runs before the properties declared below it.
     */
    init {
        refreshPushTokenIfPossible()
    }

    /**
     * Starts from whatever session was stored last, so isSignedIn can be true at construction
     * before restoreSession has checked the session with the server.
     */
    var session by mutableStateOf<FirebaseSession?>(sessionStore.readSession())
        private set
    /**
     * Read from storage so a profile saved by loadProfile is shown at once on the next launch.
     */
    var myProfile by mutableStateOf<MessagePerson?>(sessionStore.readProfile())
        private set
    /**
     * Single slot for user-facing status and error text; each new message replaces the previous
     * one until dismissMessage clears it.
     */
    var globalMessage by mutableStateOf<String?>(null)
        private set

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
    /**
     * Id of the media category whose items are in roleBasedMediaItems; "all" is the default and
     * the key used by the preload cache.
     */
    var selectedRoleBasedMediaCategory by mutableStateOf("all")
        private set
    /**
     * Set when sign-in, restore or signup ends in a pending-approval state; kept apart from
     * globalMessage so the screen can show it differently.
     */
    var pendingApprovalMessage by mutableStateOf<String?>(null)
        private set
    var myProfileLoading by mutableStateOf(false)
        private set
    var yearLoading by mutableStateOf(false)
        private set
    var yearRootError by mutableStateOf<String?>(null)
        private set

    val churches: SnapshotStateList<Church> = mutableStateListOf<Church>()
    val events: SnapshotStateList<TelridorEvent> = mutableStateListOf<TelridorEvent>()
    val ministers: SnapshotStateList<MinisterProfile> = mutableStateListOf<MinisterProfile>()
    val conversations: SnapshotStateList<MessageConversation> = mutableStateListOf<MessageConversation>()
    val messages: SnapshotStateList<MessageItem> = mutableStateListOf<MessageItem>()
    val transportStops: SnapshotStateList<TransportStop> = mutableStateListOf<TransportStop>()
    /**
     * Folder listings keyed by folder URL; a key is present only after a successful fetch, which
     * is what loadFolder checks before fetching.
     */
    val folderItems: SnapshotStateMap<String, List<FileItem>> = mutableStateMapOf<String, List<FileItem>>()
    /**
     * Per-URL loading flags, so several folders can show their own progress at once.
     */
    val folderLoading: SnapshotStateMap<String, Boolean> = mutableStateMapOf<String, Boolean>()
    val fileExchangeFolders: SnapshotStateList<FileExchangeFolder> = mutableStateListOf<FileExchangeFolder>()
    val fileExchangeFiles: SnapshotStateList<FileExchangeFile> = mutableStateListOf<FileExchangeFile>()
    val fileExchangeBreadcrumbs: SnapshotStateList<FileExchangeBreadcrumb> = mutableStateListOf<FileExchangeBreadcrumb>()
    val roleBasedMediaItems: SnapshotStateList<RoleBasedMediaItem> = mutableStateListOf<RoleBasedMediaItem>()
    val roleBasedMediaCategories: SnapshotStateList<RoleBasedMediaCategorySummary> = mutableStateListOf<RoleBasedMediaCategorySummary>()
    /**
     * Items per media category id; filled by loadRoleBasedMedia one category at a time or replaced
     * wholesale by ensureRoleBasedMediaPreloaded.
     */
    private val roleBasedMediaCache = mutableStateMapOf<String, List<RoleBasedMediaItem>>()
    val announcements: SnapshotStateList<AnnouncementItem> = mutableStateListOf<AnnouncementItem>()
    var activeAnnouncement by mutableStateOf<AnnouncementItem?>(null)
        private set
    var ministersMessage by mutableStateOf<MinistersMessage?>(null)
        private set
    /**
     * Path of the File Exchange folder currently listed, as reported by the server; an empty
     * string means nothing has been loaded yet.
     */
    var fileExchangePath by mutableStateOf("")
        private set
    var canUploadToFileExchange by mutableStateOf(false)
        private set
    var isFileExchangeSuperAdmin by mutableStateOf(false)
        private set
    /**
     * The user's own folder path from the last listing; it stays blank until a listing arrives,
     * and openMyFileExchangeFolder does nothing while it is blank.
     */
    var myFileExchangeFolderPath by mutableStateOf("")
        private set
    /**
     * Sum of unreadCount over the loaded conversations, recomputed whenever that list is reloaded
     * or a conversation is marked read.
     */
    var unreadCount by mutableStateOf(0)
        private set
    var announcementUnseenCount by mutableStateOf(0)
        private set

    val documentLinks: List<DocumentLink> = DocumentLinks.documents

    fun isSignedIn(): Boolean = session != null

    /**
     * Churches and events are loaded before the session is restored, so public content can appear
     * while the account check is still running; each step waits for the one before it.
     */
    fun loadInitialData() {
        viewModelScope.launch {
            loadChurches()
            loadEvents()
            restoreSession()
        }
    }

    /**
     * With nothing stored it returns at once and leaves isRestoringSession untouched.
     */
    suspend fun restoreSession() {
        val session = sessionStore.readSession() ?: return
        isRestoringSession = true
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val refreshed = api.refreshSession(session)
                val role = refreshed.role.trim().lowercase()
                // Pending accounts are reported through a marker exception message.
                if (role == "pending") {
                    throw IllegalStateException("PENDING_APPROVAL")
                }
                api.registerCurrentDevice(
                    session = refreshed,
                    deviceName = deviceName(),
                    pushToken = sessionStore.readPushToken(),
                )
                refreshed
            }
        }
        // this.session is needed because the local val named session shadows the property; the
        // refreshed session is saved so the next launch starts from it.
        result.onSuccess { refreshed ->
            this.session = refreshed
            sessionStore.saveSession(refreshed)
            refreshSignedInData()
            refreshPushTokenIfPossible()
        }
        // clearSession runs first because it resets pendingApprovalMessage; setting the message
        // afterwards keeps it from being wiped.
        result.onFailure { error ->
            clearSession()
            if (error.message == "PENDING_APPROVAL") {
                pendingApprovalMessage = "Your account is pending approval."
            } else {
                globalMessage = "Your saved session expired. Please sign in again."
            }
        }
        isRestoringSession = false
    }

    /**
     * Returns true only when the server accepted the credentials, the role was not pending and the
     * device was registered; any failure leaves the returned value false and explains itself
     * through globalMessage or pendingApprovalMessage.
     */
    suspend fun signIn(
        email: String,
        password: String,
    ): Boolean {
        // The email is trimmed and lowercased but the password is sent exactly as typed, so spaces
        // in it count.
        val normalizedEmail = email.trim().lowercase()
        if (normalizedEmail.isBlank() || password.isBlank()) {
            globalMessage = "Enter your email and password."
            return false
        }
        isSigningIn = true
        val result = runCatching {
            withContext(Dispatchers.IO) {
                // Device registration sits inside the same runCatching, so if registration throws,
                // sign-in as a whole fails and the session is neither set nor stored.
                val session = api.signIn(normalizedEmail, password)
                val role = session.role.trim().lowercase()
                if (role == "pending") {
                    throw IllegalStateException("PENDING_APPROVAL")
                }
                api.registerCurrentDevice(
                    session = session,
                    deviceName = deviceName(),
                    pushToken = sessionStore.readPushToken(),
                )
                session
            }
        }
        result.onSuccess { session ->
            this.session = session
            sessionStore.saveSession(session)
            refreshSignedInData()
            refreshPushTokenIfPossible()
        }
        // Two pending cases: the local marker thrown for a pending role, and a server error whose
        // text contains "pending approval". Other errors only set globalMessage and leave any
        // existing session alone.
        result.onFailure { error ->
            when {
                error.message == "PENDING_APPROVAL" -> {
                    clearSession()
                    pendingApprovalMessage = "Your account has been created and is pending approval."
                }
                error.message?.contains("pending approval", ignoreCase = true) == true -> {
                    clearSession()
                    pendingApprovalMessage = "Your account has been created and is pending approval."
                }
                else -> globalMessage = error.message ?: "We could not sign you in."
            }
        }
        isSigningIn = false
        return result.isSuccess
    }

    /**
     * Creates an account awaiting approval but does not sign in; on success only
     * pendingApprovalMessage changes and session stays as it was.
     */
    suspend fun createPendingAccount(
        name: String,
        email: String,
        phone: String,
        address: String,
        password: String,
        confirmPassword: String,
    ): Boolean {
        val normalizedName = name.trim()
        val normalizedEmail = email.trim().lowercase()
        val normalizedPhone = phone.trim()
        val normalizedAddress = address.trim()
        // Checks run in order and the first failure wins: with a blank name and a five-character
        // password the user sees only "Name is required.". Phone and address may be blank.
        if (normalizedName.isBlank()) {
            globalMessage = "Name is required."
            return false
        }
        if (normalizedEmail.isBlank()) {
            globalMessage = "Email is required."
            return false
        }
        // Length is checked on the untrimmed password, so "abc12" (5 characters) is rejected while
        // "abc12 " (6) passes.
        if (password.length < 6) {
            globalMessage = "Password must be at least 6 characters."
            return false
        }
        if (password != confirmPassword) {
            globalMessage = "Passwords do not match."
            return false
        }

        isCreatingAccount = true
        val result = runCatching {
            withContext(Dispatchers.IO) {
                api.createPendingAccount(
                    fullName = normalizedName,
                    email = normalizedEmail,
                    password = password,
                    telephone = normalizedPhone,
                    address = normalizedAddress,
                )
            }
        }
        // Falls back to a fixed text when the server response has no message of its own.
        result.onSuccess { response ->
            pendingApprovalMessage = response.message ?: "Your account is pending approval."
        }
        result.onFailure { error ->
            globalMessage = error.message ?: "Signup failed. Please try again."
        }
        isCreatingAccount = false
        return result.isSuccess
    }

    /**
     * Clears local state at once, so the UI signs out without waiting for the network.
     */
    fun signOut() {
        // The session is copied before clearSession nulls the property, because the server calls
        // below still need it.
        val session = this.session
        clearSession()
        session?.let {
            isSigningOut = true
            viewModelScope.launch {
                // The device release and the server sign-out have separate runCatching blocks, so
                // a failed release does not skip api.signOut; failures of either are not reported.
                runCatching { withContext(Dispatchers.IO) { releaseDeviceOnSignOut(it) } }
                runCatching { withContext(Dispatchers.IO) { api.signOut(it) } }
                isSigningOut = false
            }
        }
    }

    /**
     * Without force a non-empty list is reused; on failure the old list stays because it is
     * cleared only on success.
     */
    suspend fun loadChurches(force: Boolean = false) {
        if (churches.isNotEmpty() && !force) return
        isChurchesLoading = true
        runCatching { withContext(Dispatchers.IO) { api.fetchChurches() } }
            .onSuccess {
                churches.clear()
                churches.addAll(it.sortedWith(ChurchLocationComparator()))
            }
            .onFailure { globalMessage = it.message ?: "Unable to load churches." }
        isChurchesLoading = false
    }

    /**
     * Keeps events that end today or later, or whose dates cannot be parsed, and orders them by
     * earliest date and then latest date, inside EventsThenByTitleComparator. Example: an event
     * with service dates three days ago and two days from now has its latest date in the future,
     * so it is kept and sorted by the date three days ago; an event whose only date is yesterday's
     * endDate is dropped.
     */
    suspend fun loadEvents(force: Boolean = false) {
        if (events.isNotEmpty() && !force) return
        isEventsLoading = true
        runCatching { withContext(Dispatchers.IO) { api.fetchEvents() } }
            .onSuccess {
                events.clear()
                val today = LocalDate.now()
                val active = it
                    .filter { event -> latestEventDate(event)?.let { date -> !date.isBefore(today) } ?: true }
                    .sortedWith(EventsThenByTitleComparator(
                        compareBy<TelridorEvent> { event -> earliestEventDate(event) ?: LocalDate.MAX }
                            .thenBy { event -> latestEventDate(event) ?: LocalDate.MAX }
                    ))
                events.addAll(active)
            }
            .onFailure { globalMessage = it.message ?: "Unable to load events." }
        isEventsLoading = false
    }

    /**
     * Needs a session because the directory request is made for the signed-in email; without one
     * it returns without changing anything.
     */
    suspend fun loadMinisters(force: Boolean = false) {
        val currentSession = session ?: return
        if (ministers.isNotEmpty() && !force) return
        isDirectoryLoading = true
        runCatching { withContext(Dispatchers.IO) { api.fetchDirectory(currentSession.email).directory } }
            .onSuccess {
                ministers.clear()
                ministers.addAll(it.sortedWith(MinisterDisplayNameComparator()))
            }
            .onFailure { globalMessage = it.message ?: "Unable to load the ministers directory." }
        isDirectoryLoading = false
    }

    // Loaders and senders for conversations, messages and folders run their
    // network calls on the IO dispatcher and then update the observable state.
    suspend fun loadConversations(force: Boolean = false) {
        val currentSession = session ?: return
        if (conversations.isNotEmpty() && !force) {
            return
        }

        isConversationsLoading = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchConversations(currentSession.email)
            }
        }.onSuccess { response ->
            conversations.clear()
            conversations += response
            // Example: conversations with 2, 0 and 3 unread give an unreadCount of 5.
            unreadCount = conversations.sumOf { it.unreadCount }
        }.onFailure {
            globalMessage = it.message ?: "Unable to load messages."
        }
        isConversationsLoading = false
    }

    /**
     * Always fetches, with no cache check. On success the message list is replaced and the
     * conversation is marked read; on failure the list is left as it was.
     */
    suspend fun loadConversationMessages(conversationId: Int) {
        val currentSession = session ?: return
        isMessagesLoading = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchMessages(currentSession.email, conversationId)
            }
        }.onSuccess { response ->
            messages.clear()
            messages += response
            markConversationRead(conversationId)
        }.onFailure {
            globalMessage = it.message ?: "Unable to load messages."
        }
        isMessagesLoading = false
    }

    /**
     * Text is trimmed first; blank text returns false without any message and without a network
     * call.
     */
    suspend fun sendMessage(conversationId: Int, text: String): Boolean {
        val currentSession = session ?: return false
        val safeText = text.trim()
        if (safeText.isEmpty()) {
            return false
        }

        isSendingMessage = true
        val result = runCatching {
            withContext(Dispatchers.IO) {
                api.sendMessage(currentSession.email, conversationId, safeText)
            }
        }.onSuccess { response ->
            messages += response.message
            val index = conversations.indexOfFirst { it.id == conversationId }
            if (index >= 0) {
                conversations[index] = response.conversation
            }
        }.onFailure {
            globalMessage = it.message ?: "Unable to send your message."
        }
        isSendingMessage = false
        return result.isSuccess
    }

    /**
     * Returns the id of the conversation the server created or found, or null when signed out or
     * when the call fails.
     */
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
                // A conversation not yet in the list is added at the top.
                conversations.add(0, conversation)
            }
        }.onFailure {
            globalMessage = it.message ?: "Unable to open a conversation."
        }
        return result.getOrNull()?.id
    }

    /**
     * Fetches a folder only the first time; once a URL has items, later calls use them until
     * refreshFolder is called. A failed fetch stores nothing, so the next call tries again.
     */
    suspend fun loadFolder(url: String) {
        if (folderItems.containsKey(url)) {
            return
        }
        refreshFolder(url)
    }

    /**
     * Does not need a session, unlike the File Exchange calls, and always fetches even when items
     * are already stored for the URL.
     */
    suspend fun refreshFolder(url: String) {
        folderLoading[url] = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchFolderItems(url)
            }
        }.onSuccess { items ->
            folderItems[url] = items
        }.onFailure { throwable ->
            globalMessage = throwable.message ?: "Unable to load this folder."
        }
        folderLoading[url] = false
    }

    /**
     * A null path reloads the current folder. The listing in state is replaced only by the
     * server's response, whose currentPath then becomes fileExchangePath.
     */
    suspend fun loadFileExchange(
        path: String? = null,
        force: Boolean = false,
    ) {
        val activeSession = session ?: return
        val targetPath = path ?: fileExchangePath
        // Keep the current listing when the same folder is already loaded.
        if (!force && fileExchangePath == targetPath && (fileExchangeFolders.isNotEmpty() || fileExchangeFiles.isNotEmpty())) {
            return
        }
        isFileExchangeLoading = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchFileExchange(
                    session = activeSession,
                    path = targetPath,
                )
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
        }.onFailure { throwable ->
            globalMessage = throwable.message ?: "Unable to load File Exchange."
        }
        isFileExchangeLoading = false
    }

    suspend fun openFileExchangeFolder(path: String?) {
        loadFileExchange(path)
    }

    suspend fun openMyFileExchangeFolder() {
        if (myFileExchangeFolderPath.isNotBlank()) {
            loadFileExchange(myFileExchangeFolderPath)
        }
    }

    /**
     * Gated on isFileExchangeSuperAdmin from the last listing, so it refuses until a listing with
     * that flag has been loaded. The new folder goes under fileExchangePath, and the listing the
     * server returns replaces the current one.
     */
    suspend fun createFileExchangeFolder(name: String): Boolean {
        val activeSession = session ?: return false
        if (!isFileExchangeSuperAdmin) {
            globalMessage = "Only super-admin accounts can create File Exchange folders."
            return false
        }
        val folderName = name.trim()
        if (folderName.isEmpty()) {
            globalMessage = "Enter a folder name first."
            return false
        }
        return runCatching {
            withContext(Dispatchers.IO) {
                api.createFileExchangeFolder(
                    session = activeSession,
                    parentPath = fileExchangePath,
                    name = folderName,
                )
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            globalMessage = "Folder created."
        }.onFailure { throwable ->
            globalMessage = throwable.message ?: "Unable to create the folder."
        }.isSuccess
    }

    /**
     * Empty names (after trimming) and empty byte arrays are refused before any upload starts.
     */
    suspend fun uploadMediaToMyFolder(fileName: String, bytes: ByteArray): Boolean {
        val session = this.session ?: return false
        val safeFileName = fileName.trim()
        if (safeFileName.isEmpty() || bytes.isEmpty()) {
            globalMessage = "Choose a valid file first."
            return false
        }
        isUploadingMedia = true
        return runCatching {
            withContext(Dispatchers.IO) {
                api.uploadFileExchangeToMyFolder(session, safeFileName, bytes)
            }
        }.onSuccess {
            globalMessage = "Uploaded $safeFileName to your media folder."
            // A follow-up load is started only when the screen is showing the user's own folder;
            // it is launched separately so this function returns the upload result without waiting
            // for it.
            if (fileExchangePath == myFileExchangeFolderPath && myFileExchangeFolderPath.isNotBlank()) {
                viewModelScope.launch {
                    loadFileExchange(myFileExchangeFolderPath)
                }
            }
        }.onFailure {
            globalMessage = it.message ?: "Unable to upload the selected file."
        }.also {
            // Placed in also so the uploading flag is cleared after both success and failure.
            isUploadingMedia = false
        }.isSuccess
    }

    /**
     * The server answers a delete with a fresh listing, which replaces the one in state; the
     * deleted folder's path is not checked here first.
     */
    suspend fun deleteFileExchangeFolder(path: String): Boolean {
        val session = this.session ?: return false
        return runCatching {
            withContext(Dispatchers.IO) {
                api.deleteFileExchangeFolder(session, path)
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            globalMessage = "Folder deleted."
        }.onFailure {
            globalMessage = it.message ?: "Unable to delete the folder."
        }.isSuccess
    }

    suspend fun deleteFileExchangeFile(path: String): Boolean {
        val session = this.session ?: return false
        return runCatching {
            withContext(Dispatchers.IO) {
                api.deleteFileExchangeFile(session, path)
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            globalMessage = "File deleted."
        }.onFailure {
            globalMessage = it.message ?: "Unable to delete the file."
        }.isSuccess
    }

    /**
     * Unlike the other loaders it sets no loading flag; the fetched profile is also written to
     * storage for the next launch.
     */
    suspend fun loadProfile(force: Boolean = false) {
        val firebaseSession = session ?: return
        if (myProfile != null && !force) return

        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchMyMessageProfile(firebaseSession.email)
            }
        }.onSuccess { profile ->
            myProfile = profile
            sessionStore.saveProfile(profile)
        }.onFailure { error ->
            globalMessage = error.message ?: "Unable to load your profile."
        }
    }

    /**
     * Turns each subdirectory name into a link with a readable label and a URL ending in a slash.
     * Example: "youth_choir-songs" gives "Youth Choir Songs" and "$rootUrl/youth_choir-songs/".
     * Errors are not caught here and reach the caller.
     */
    suspend fun fetchMediaGroups(rootUrl: String): List<DocumentLink> {
        return withContext(Dispatchers.IO) {
            api.fetchSubdirectories(rootUrl).map { title ->
                DocumentLink(
                    name = title.replace("-", " ").replace("_", " ").trim().ifBlank { title }
                        .split(" ")
                        .joinToString(" ") { word ->
                            word.replaceFirstChar { character ->
                                if (character.isLowerCase()) character.titlecase() else character.toString()
                            }
                        },
                    url = "$rootUrl/$title/"
                )
            }
        }
    }

    /**
     * Loads only the category list, not the items; without force a non-empty list is reused.
     */
    suspend fun loadRoleBasedMediaSummary(force: Boolean = false) {
        val firebaseSession = session ?: return
        if (roleBasedMediaCategories.isNotEmpty() && !force) return

        isRoleBasedMediaLoading = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchRoleBasedMediaSummary(firebaseSession)
            }
        }.onSuccess { summary ->
            roleBasedMediaCategories.clear()
            roleBasedMediaCategories.addAll(summary.categories)
        }.onFailure { error ->
            globalMessage = error.message ?: "Unable to load media."
        }
        isRoleBasedMediaLoading = false
    }

    /**
     * The selected category changes before any fetch, so it stays changed even if the fetch then
     * fails. A cached category is shown without a request unless force is set.
     */
    suspend fun loadRoleBasedMedia(categoryId: String = "all", force: Boolean = false) {
        val firebaseSession = session ?: return
        selectedRoleBasedMediaCategory = categoryId

        val cachedMedia = roleBasedMediaCache[categoryId]
        if (cachedMedia != null && !force) {
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(cachedMedia)
            return
        }

        isRoleBasedMediaLoading = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchRoleBasedMedia(
                    session = firebaseSession,
                    mediaType = mediaRequestType(categoryId),
                    category = mediaRequestCategory(categoryId)
                )
            }
        }.onSuccess { response ->
            roleBasedMediaCache[categoryId] = response.items
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(response.items)
        }.onFailure { error ->
            globalMessage = error.message ?: "Unable to load media."
        }
        isRoleBasedMediaLoading = false
    }

    /**
     * Fills the categories and the whole per-category cache in one background run and then shows
     * the "all" items. Without force it only re-shows cached "all" items when both those items and
     * the category list are present.
     */
    fun ensureRoleBasedMediaPreloaded(force: Boolean = false) {
        val session = this.session ?: return
        // Stops a second bootstrap from starting while one is running.
        if (isMediaBootstrapLoading) return
        if (!force && roleBasedMediaCache["all"].orEmpty().isNotEmpty() && roleBasedMediaCategories.isNotEmpty()) {
            selectedRoleBasedMediaCategory = "all"
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(roleBasedMediaCache["all"].orEmpty())
            return
        }

        viewModelScope.launch {
            isMediaBootstrapLoading = true
            mediaBootstrapProgress = 0f
            mediaBootstrapLabel = "Preparing media library..."
            runCatching {
                withContext(Dispatchers.IO) {
                    // Calls an overload that takes the session and returns a pair, which is
                    // destructured into the summary and the cache map.
                    loadRoleBasedMedia(session)
                }
            }.onSuccess { (summary, cache) ->
                roleBasedMediaCategories.clear()
                roleBasedMediaCategories.addAll(summary.categories)
                // The whole cache is replaced, so categories missing from the new map lose their
                // old entries.
                roleBasedMediaCache.clear()
                roleBasedMediaCache.putAll(cache)
                selectedRoleBasedMediaCategory = "all"
                roleBasedMediaItems.clear()
                roleBasedMediaItems.addAll(cache["all"].orEmpty())
            }.onFailure {
                globalMessage = it.message ?: "Unable to load media."
            }
            // Progress and label are reset after success and after failure alike, ready for the
            // next run.
            isMediaBootstrapLoading = false
            mediaBootstrapProgress = 0f
            mediaBootstrapLabel = "Preparing media library..."
        }
    }

    /**
     * Does nothing when the category is already selected and showing items. A cached category is
     * shown at once; otherwise a forced load is launched, forced because there is nothing cached
     * to reuse.
     */
    fun showRoleBasedMediaCategory(categoryId: String) {
        if (selectedRoleBasedMediaCategory == categoryId && roleBasedMediaItems.isNotEmpty()) return
        selectedRoleBasedMediaCategory = categoryId
        roleBasedMediaCache[categoryId]?.let {
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(it)
            return
        }
        viewModelScope.launch { loadRoleBasedMedia(categoryId, force = true) }
    }

    /**
     * Returns the cached items, or the visible items when the category is the selected one but not
     * cached, and otherwise an empty list.
     */
    fun roleBasedMediaItemsForCategory(categoryId: String): List<RoleBasedMediaItem> =
        roleBasedMediaCache[categoryId] ?: if (selectedRoleBasedMediaCategory == categoryId) roleBasedMediaItems.toList() else emptyList()

    /**
     * When presentIfNeeded is set and no announcement is showing, the first unseen item in sorted
     * order becomes activeAnnouncement. The unseen count is recomputed only after a fetch, not on
     * the cached path.
     */
    suspend fun loadAnnouncements(force: Boolean = false, presentIfNeeded: Boolean = true) {
        val session = this.session ?: return
        if (announcements.isNotEmpty() && !force) {
            if (presentIfNeeded && activeAnnouncement == null) {
                activeAnnouncement = announcements.firstOrNull { !it.seen }
            }
            return
        }
        isAnnouncementsLoading = true
        runCatching {
            withContext(Dispatchers.IO) { api.fetchAnnouncements(session, true) }
        }.onSuccess { items ->
            announcements.clear()
            announcements.addAll(items.sortedWith(AnnouncementCreatedAtDescendingComparator()))
            announcementUnseenCount = announcements.count { !it.seen }
            if (presentIfNeeded && activeAnnouncement == null) {
                activeAnnouncement = announcements.firstOrNull { !it.seen }
            }
        }.onFailure {
            globalMessage = it.message ?: "Unable to load announcements."
        }
        isAnnouncementsLoading = false
    }

    /**
     * Signed out, it just hides the announcement. Otherwise an unseen one is marked read on the
     * server, with failures ignored, and the list is reloaded without presenting the next unseen
     * item, so dismissing one does not pop up another.
     */
    suspend fun dismissActiveAnnouncement() {
        val session = this.session
        if (session == null) {
            activeAnnouncement = null
            return
        }
        val current = activeAnnouncement ?: return
        if (!current.seen) {
            runCatching { withContext(Dispatchers.IO) { api.markAnnouncementRead(session, current.id) } }
        }
        activeAnnouncement = null
        loadAnnouncements(force = true, presentIfNeeded = false)
    }

    /**
     * Needs no session; try/finally clears the loading flag even if the fetch throws.
     */
    suspend fun loadMinistersMessage(force: Boolean) {
        if (ministersMessage != null && !force) {
            return
        }

        isMinistersMessageLoading = true
        try {
            val message = withContext(Dispatchers.IO) { api.fetchMinistersMessage() }
            ministersMessage = message
        } catch (e: Throwable) {
            globalMessage = e.message ?: "Unable to load the ministers message."
        } finally {
            isMinistersMessageLoading = false
        }
    }

    fun dismissMessage() {
        globalMessage = null
    }

    fun clearPendingApprovalMessage() {
        pendingApprovalMessage = null
    }

    fun showMessage(message: String) {
        globalMessage = message
    }

    /**
     * The loaders run one after another. Each catches its own failure, so a failing step does not
     * stop the rest, and the last failure's text is the one left in globalMessage. The media
     * preload is only launched here, not awaited.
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
     * Every File Exchange field comes from one server response, so path, contents, breadcrumbs and
     * permissions always describe the same folder.
     */
    private fun applyFileExchangeListing(listing: FileExchangeListingResponse) {
        fileExchangePath = listing.currentPath
        fileExchangeFolders.clear()
        fileExchangeFolders.addAll(listing.folders)
        fileExchangeFiles.clear()
        fileExchangeFiles.addAll(listing.files)
        fileExchangeBreadcrumbs.clear()
        fileExchangeBreadcrumbs.addAll(listing.breadcrumbs)
        canUploadToFileExchange = listing.canUploadHere
        isFileExchangeSuperAdmin = listing.isSuperAdmin
        myFileExchangeFolderPath = listing.myFolderPath
    }

    /**
     * Marks the conversation read on the server in the background, then sets its local unread
     * count to zero and recomputes the total.
     */
    private fun markConversationRead(conversationId: Int) {
        val sessionSnapshot = session ?: return
        viewModelScope.launch {
            // The local state is updated even when the server call fails.
            runCatching {
                withContext(Dispatchers.IO) {
                    markConversationReadOnServer(sessionSnapshot, conversationId)
                }
            }
            conversations.replaceAll { conversation ->
                if (conversation.id == conversationId) conversation.copy(unreadCount = 0) else conversation
            }
            unreadCount = conversations.sumOf { it.unreadCount }
        }
    }

    /**
     * Resets account-bound state and the stored session. Churches, events, folder listings and
     * documentLinks are left as they are.
     */
    private fun clearSession() {
        session = null
        myProfile = null
        ministers.clear()
        conversations.clear()
        messages.clear()
        fileExchangeFolders.clear()
        fileExchangeFiles.clear()
        fileExchangeBreadcrumbs.clear()
        roleBasedMediaItems.clear()
        roleBasedMediaCategories.clear()
        roleBasedMediaCache.clear()
        announcements.clear()
        activeAnnouncement = null
        ministersMessage = null
        announcementUnseenCount = 0
        pendingApprovalMessage = null
        isMediaBootstrapLoading = false
        mediaBootstrapProgress = 0f
        mediaBootstrapLabel = "Preparing media library..."
        selectedRoleBasedMediaCategory = "all"
        fileExchangePath = ""
        canUploadToFileExchange = false
        isFileExchangeSuperAdmin = false
        myFileExchangeFolderPath = ""
        unreadCount = 0
        sessionStore.clearSession()
    }

    /**
     * The session is passed as a lambda, so FirebasePushManager reads the session current at the
     * time it calls it.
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
     * Maps a category id to the media type filter; "privateMedia", "all" and unknown ids give
     * null.
     */
    internal fun mediaRequestType(categoryId: String): String? = when (categoryId) {
        "songs" -> "audio"
        "video" -> "video"
        "document" -> "document"
        "sermonAudio" -> "audio"
        else -> null
    }

    /**
     * Maps a category id to the category filter; "video", "document", "all" and unknown ids give
     * null.
     */
    internal fun mediaRequestCategory(categoryId: String): String? = when (categoryId) {
        "songs" -> "song"
        "sermonAudio" -> "sermon_audio"
        "privateMedia" -> "private"
        else -> null
    }

    /**
     * Known categories come first in the preferred order, then the rest in server order, with
     * "all" dropped. Example: ids [all, document, extra, songs] give [songs, document, extra].
     */
    internal fun mediaCategoryLoadOrder(categories: List<RoleBasedMediaCategorySummary>): List<String> {
        val preferredOrder = listOf("sermonAudio", "songs", "video", "document", "privateMedia")
        val known = categories.map { it.id }.filterNot { it == "all" }
        return preferredOrder.filter { it in known } + known.filterNot { it in preferredOrder }
    }

    /**
     * Lowercase display word for a category; unknown ids read as "media".
     */
    internal fun mediaCategoryLabel(categoryId: String): String = when (categoryId) {
        "songs" -> "songs"
        "video" -> "videos"
        "document" -> "documents"
        "sermonAudio" -> "sermon audio"
        "privateMedia" -> "private media"
        else -> "media"
    }

    /**
     * Switches to the main dispatcher so code running on IO can update this Compose state;
     * progress is clamped, so 1.4 is shown as 1.0.
     */
    internal suspend fun updateMediaBootstrapState(progress: Float, label: String) {
        withContext(Dispatchers.Main) {
            mediaBootstrapProgress = progress.coerceIn(0f, 1f)
            mediaBootstrapLabel = label
        }
    }

    /**
     * Service-time dates take precedence; unparseable ones are dropped, and minOrNull gives null
     * for an empty list, which falls back to startDate and then endDate.
     */
    private fun earliestEventDate(event: TelridorEvent): LocalDate? =
        event.serviceTimes.mapNotNull { it.date?.let(::parseIsoDate) }.minOrNull()
            ?: parseIsoDate(event.startDate)
            ?: parseIsoDate(event.endDate)

    /**
     * Mirror of earliestEventDate: the latest service date, else endDate, else startDate.
     */
    private fun latestEventDate(event: TelridorEvent): LocalDate? =
        event.serviceTimes.mapNotNull { it.date?.let(::parseIsoDate) }.maxOrNull()
            ?: parseIsoDate(event.endDate)
            ?: parseIsoDate(event.startDate)

    /**
     * Accepts ISO dates such as "2030-01-15"; blank, null or malformed text yields null instead of
     * throwing.
     */
    private fun parseIsoDate(value: String?): LocalDate? = runCatching {
        if (value.isNullOrBlank()) null else LocalDate.parse(value)
    }.getOrNull()

    /**
     * The trim removes the stray space when the manufacturer or model string is empty.
     */
    private fun deviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
}
