/*
 * Click handler for a folder file: it appends the file's encoded name to the folder URL, then
 * either plays the file in the app or passes the URL to openUrl.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.FileItem

internal class FolderItemAction(
    private val url: String,
    private val file: FileItem,
    private val source: String,
    private val navController: NavHostController,
    private val context: Context
) : (() -> Unit) {
    override fun invoke() {
        val fullUrl = url + file.encodedName
        // Playback needs both the "media" source and a playable name. A playable file from any
        // other source still goes to openUrl.
        if (source == "media" && file.name.isPlayableMedia()) {
            navController.navigate(playerRoute(file.name, fullUrl, file.name.mediaKindForFile()))
        } else {
            openUrl(context, fullUrl)
        }
    }
}
