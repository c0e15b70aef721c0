package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.lifecycle.AndroidViewModel
import com.telridor.ministers.data.model.DocumentLink
import com.telridor.ministers.data.model.RoleBasedMediaCategorySummary
import com.telridor.ministers.data.model.RoleBasedMediaItem
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = TelridorApi()
    private val sessionStore = SessionStore(application)

    private val roleBasedMediaItems = mutableStateListOf<RoleBasedMediaItem>()
    private val roleBasedMediaCategories = mutableStateListOf<RoleBasedMediaCategorySummary>()
    private val roleBasedMediaCache = mutableStateMapOf<String, List<RoleBasedMediaItem>>()

    suspend fun loadProfile(force: Boolean = false) {
        // Without a session this does nothing.
        val firebaseSession = session ?: return
        if (myProfile != null && !force) return

        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchMyMessageProfile(firebaseSession.email)
            }
        }.onSuccess { profile ->
            myProfile = profile
            // The fetched profile is also persisted through SessionStore.
            sessionStore.saveProfile(profile)
        }.onFailure { error ->
            globalMessage = error.message ?: "Unable to load your profile."
        }
    }

    suspend fun fetchMediaGroups(rootUrl: String): List<DocumentLink> {
        return withContext(Dispatchers.IO) {
            // Display title example: "my-folder_name" becomes "My Folder Name", while the url
            // keeps the raw "$rootUrl/my-folder_name/". A title of only dashes, underscores or
            // spaces stays as it is.
            api.fetchSubdirectories(rootUrl).map { title ->
                DocumentLink(
                    title = title.replace("-", " ").replace("_", " ").trim().ifBlank { title }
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

    suspend fun loadRoleBasedMediaSummary(force: Boolean = false) {
        val firebaseSession = session ?: return
        // An empty category list counts as not loaded, so an empty result is fetched again on the
        // next call.
        if (roleBasedMediaCategories.isNotEmpty() && !force) return

        roleBasedMediaLoading = true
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
        // runCatching absorbs the failure, so this reset runs on both paths.
        roleBasedMediaLoading = false
    }

    suspend fun loadRoleBasedMedia(categoryId: String = "all", force: Boolean = false) {
        val firebaseSession = session ?: return
        // The selection changes before loading, even if the fetch then fails.
        selectedRoleBasedMediaCategory = categoryId

        // Each categoryId has its own cache entry, and force skips it. A failed fetch leaves both
        // the cache and the shown items unchanged.
        val cachedMedia = roleBasedMediaCache[categoryId]
        if (cachedMedia != null && !force) {
            roleBasedMediaItems.clear()
            roleBasedMediaItems.addAll(cachedMedia)
            return
        }

        roleBasedMediaLoading = true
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
        roleBasedMediaLoading = false
    }

}
