package com.telridor.ministers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.FileExchangeListingResponse
import com.telridor.ministers.data.remote.TelridorApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This file shows one part of the MainViewModel class: the media upload and the
// file-exchange folder and file deletion. The members used here are declared elsewhere in the class:
//   fun getSession(): FirebaseSession?
//   private fun setGlobalMessage(s: String)
//   private fun setUploadingMedia(z: Boolean)
//   fun getFileExchangePath(): String
//   fun getMyFileExchangeFolderPath(): String
//   suspend fun loadFileExchange(path: String, force: Boolean) (the second parameter has a default)
//   private fun applyFileExchangeListing(listing: FileExchangeListingResponse)
class MainViewModel(
    application: Application,
    private val api: TelridorApi = TelridorApi()
) : AndroidViewModel(application) {
    suspend fun uploadMediaToMyFolder(fileName: String, bytes: ByteArray): Boolean {
        // With no session this returns false without setting any message.
        val session = getSession() ?: return false
        val safeFileName = fileName.trim()
        if (safeFileName.isEmpty() || bytes.isEmpty()) {
            setGlobalMessage("Choose a valid file first.")
            return false
        }
        setUploadingMedia(true)
        return runCatching {
            withContext(Dispatchers.IO) {
                api.uploadFileExchangeToMyFolder(session, safeFileName, bytes)
            }
        }.onSuccess {
            setGlobalMessage("Uploaded $safeFileName to your media folder.")
            // Reload only when the user is viewing their own folder, and never for a blank path,
            // which would make two blank paths compare equal.
            if (getFileExchangePath() == getMyFileExchangeFolderPath() && getMyFileExchangeFolderPath().isNotBlank()) {
                // This runs as a separate coroutine, so the upload result is returned without
                // waiting for the reload.
                viewModelScope.launch {
                    loadFileExchange(getMyFileExchangeFolderPath())
                }
            }
        }.onFailure {
            // The fixed text is used when the exception has no message.
            setGlobalMessage(it.message ?: "Unable to upload the selected file.")
        }.also {
            // This runs after both success and failure, so the uploading flag is always cleared.
            setUploadingMedia(false)
        }.isSuccess
    }

    suspend fun deleteFileExchangeFolder(path: String): Boolean {
        val session = getSession() ?: return false
        return runCatching {
            withContext(Dispatchers.IO) {
                // The delete call returns the new listing, which is applied directly instead of
                // reloading.
                api.deleteFileExchangeFolder(session, path)
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            setGlobalMessage("Folder deleted.")
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to delete the folder.")
        }.isSuccess
    }

    suspend fun deleteFileExchangeFile(path: String): Boolean {
        val session = getSession() ?: return false
        return runCatching {
            withContext(Dispatchers.IO) {
                api.deleteFileExchangeFile(session, path)
            }
        }.onSuccess { listing ->
            applyFileExchangeListing(listing)
            setGlobalMessage("File deleted.")
        }.onFailure {
            setGlobalMessage(it.message ?: "Unable to delete the file.")
        }.isSuccess
    }

}
