package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.AnnouncementItem
import com.telridor.ministers.data.model.RoleBasedMediaCategorySummary
import com.telridor.ministers.data.model.RoleBasedMediaItem
import com.telridor.ministers.data.remote.TelridorApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = TelridorApi(application.applicationContext)
    private val announcements = mutableStateListOf<AnnouncementItem>()
    val roleBasedMediaItems = mutableStateListOf<RoleBasedMediaItem>()
    val roleBasedMediaCategories = mutableStateListOf<RoleBasedMediaCategorySummary>()
    private val roleBasedMediaCache = mutableStateMapOf<String, List<RoleBasedMediaItem>>()

    fun ensureRoleBasedMediaPreloaded(force: Boolean = false) {
        val session = this.session ?: return
        if (isMediaBootstrapLoading) return
        // The cached path needs both a non-empty "all" list and categories, so an empty library is
        // fetched again on every call.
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
                    val summary = api.fetchRoleBasedMediaSummary(session)
                    // Categories are fetched one after another; if any request throws, the whole
                    // bootstrap fails and the existing cache and lists stay as they were.
                    val allItems = summary.categories.flatMap { category -> api.fetchRoleBasedMedia(session, category.id, "") }
                    val grouped = allItems.groupBy { it.eventGroup }
                    // Infix `to` binds looser than `+`, so this pairs the summary with the merged
                    // map. Grouped keys are added after "all", so an event group literally named
                    // "all" would replace the full list.
                    summary to mapOf("all" to allItems) + grouped
                }
            }.onSuccess { (summary, cache) ->
                roleBasedMediaCategories.clear()
                roleBasedMediaCategories.addAll(summary.categories)
                roleBasedMediaCache.clear()
                roleBasedMediaCache.putAll(cache)
                selectedRoleBasedMediaCategory = "all"
                roleBasedMediaItems.clear()
                roleBasedMediaItems.addAll(cache["all"].orEmpty())
            }.onFailure {
                globalMessage = it.message ?: "Unable to load media."
            }
            // runCatching absorbs failures, so this reset runs after both success and failure.
            isMediaBootstrapLoading = false
            mediaBootstrapProgress = 0f
            mediaBootstrapLabel = "Preparing media library..."
        }
    }

    fun showRoleBasedMediaCategory(categoryId: String) {
        // An empty list for the same category does not count as loaded, so it is requested again.
        if (selectedRoleBasedMediaCategory == categoryId && roleBasedMediaItems.isNotEmpty()) return
        selectedRoleBasedMediaCategory = categoryId
        roleBasedMediaCache[categoryId]?.let {
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(it)
            return
        }
        viewModelScope.launch { loadRoleBasedMedia(categoryId, force = true) }
    }

    fun roleBasedMediaItemsForCategory(categoryId: String): List<RoleBasedMediaItem> =
        roleBasedMediaCache[categoryId] ?: if (selectedRoleBasedMediaCategory == categoryId) roleBasedMediaItems.toList() else emptyList()

    suspend fun loadAnnouncements(force: Boolean = false, presentIfNeeded: Boolean = true) {
        val session = this.session ?: return
        if (announcements.isNotEmpty() && !force) {
            if (presentIfNeeded && activeAnnouncement == null) {
                activeAnnouncement = announcements.firstOrNull { !it.seen }
            }
            return
        }
        announcementsLoading = true
        runCatching {
            withContext(Dispatchers.IO) { api.fetchAnnouncements(session, true) }
        }.onSuccess { items ->
            announcements.clear()
            // Newest first, so firstOrNull picks the most recent unseen announcement.
            announcements.addAll(items.sortedByDescending { it.createdAt })
            announcementUnseenCount = announcements.count { !it.seen }
            if (presentIfNeeded && activeAnnouncement == null) {
                activeAnnouncement = announcements.firstOrNull { !it.seen }
            }
        }.onFailure {
            globalMessage = it.message ?: "Unable to load announcements."
        }
        announcementsLoading = false
    }

    suspend fun dismissActiveAnnouncement() {
        val session = this.session
        if (session == null) {
            activeAnnouncement = null
            return
        }
        val current = activeAnnouncement ?: return
        if (!current.seen) {
            // A failed read-mark is ignored; the forced reload below still refreshes the seen
            // flags.
            runCatching { withContext(Dispatchers.IO) { api.markAnnouncementRead(session, current.id) } }
        }
        activeAnnouncement = null
        // presentIfNeeded is false so that dismissing one announcement does not immediately show
        // the next unseen one.
        loadAnnouncements(force = true, presentIfNeeded = false)
    }

}
