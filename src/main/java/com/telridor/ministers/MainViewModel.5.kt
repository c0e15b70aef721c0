package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.AndroidViewModel
import com.telridor.ministers.data.model.FileExchangeFile
import com.telridor.ministers.data.model.FileExchangeFolder
import com.telridor.ministers.data.model.FileItem
import com.telridor.ministers.data.remote.TelridorApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val api = TelridorApi()

    private val folderItems: SnapshotStateMap<String, List<FileItem>> = mutableStateMapOf()

    private val folderLoading: SnapshotStateMap<String, Boolean> = mutableStateMapOf()

    private val fileExchangeFolders: SnapshotStateList<FileExchangeFolder> = mutableStateListOf()

    private val fileExchangeFiles: SnapshotStateList<FileExchangeFile> = mutableStateListOf()

    suspend fun refreshFolder(url: String) {
        folderLoading[url] = true
        runCatching {
            withContext(Dispatchers.IO) {
                api.fetchFolderItems(url)
            }
        }.onSuccess { items ->
            folderItems[url] = items
        }.onFailure { throwable ->
            setGlobalMessage(throwable.message ?: "Unable to load this folder.")
        }
        // The failure is caught above, so the flag is cleared after both outcomes; on failure the
        // earlier items for this url stay in place.
        folderLoading[url] = false
    }

    suspend fun loadFileExchange(
        path: String? = null,
        force: Boolean = false,
    ) {
        // Without a session nothing is loaded and no message is shown.
        val activeSession = session ?: return
        // A null path means the current folder. A folder whose listing is empty is always fetched
        // again, since the check below needs at least one entry.
        val targetPath = path ?: fileExchangePath
        // Keep the current listing when the same folder is already loaded.
        if (!force && fileExchangePath == targetPath && (fileExchangeFolders.isNotEmpty() || fileExchangeFiles.isNotEmpty())) {
            return
        }
        setFileExchangeLoading(true)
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
            setGlobalMessage(throwable.message ?: "Unable to load File Exchange.")
        }
        setFileExchangeLoading(false)
    }

    suspend fun openFileExchangeFolder(path: String?) {
        loadFileExchange(path)
    }

    suspend fun openMyFileExchangeFolder() {
        // A blank path does nothing and shows no message.
        if (myFileExchangeFolderPath.isNotBlank()) {
            loadFileExchange(myFileExchangeFolderPath)
        }
    }

    suspend fun createFileExchangeFolder(name: String): Boolean {
        val activeSession = session ?: return false
        if (!isFileExchangeSuperAdmin()) {
            setGlobalMessage("Only super-admin accounts can create File Exchange folders.")
            return false
        }
        // Surrounding whitespace is dropped, so a name of only spaces is rejected before any
        // request.
        val folderName = name.trim()
        if (folderName.isEmpty()) {
            setGlobalMessage("Enter a folder name first.")
            return false
        }
        return runCatching {
            withContext(Dispatchers.IO) {
                // The folder goes under the currently shown path, and the returned listing
                // replaces the shown one.
                api.createFileExchangeFolder(
                    session = activeSession,
                    parentPath = fileExchangePath,
                    name = folderName,
                )
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            setGlobalMessage("Folder created.")
        }.onFailure { throwable ->
            setGlobalMessage(throwable.message ?: "Unable to create the folder.")
        }.isSuccess
    }

}
