/*
 * Reads a picked file fully into memory and hands its name and bytes to the view model, or shows
 * an error message.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import android.net.Uri

import com.telridor.ministers.MainViewModel

internal suspend fun uploadMediaFromUri(context: Context, uri: Uri, viewModel: MainViewModel) {
    val fileName = resolveDisplayName(context, uri)
    // use closes the stream after reading; a null stream leaves bytes null.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    if (fileName != null && bytes != null) {
        viewModel.uploadMediaToMyFolder(fileName, bytes)
    } else {
        viewModel.showMessage("Unable to read the selected file.")
    }
}
