/*
 * Click handler for a media item: its normalized type picks the action. Audio and video open the
 * player with that kind, and any other type opens the item's URL through openUrl.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.RoleBasedMediaItem

internal class MediaFolderItemAction(
    private val item: RoleBasedMediaItem,
    private val navController: NavHostController,
    private val context: Context
) : (() -> Unit) {
    override fun invoke() {
        when (item.normalizedType()) {
            "audio" -> navController.navigate(playerRoute(item.displayTitle(), item.url, "audio"))
            "video" -> navController.navigate(playerRoute(item.displayTitle(), item.url, "video"))
            else -> openUrl(context, item.url)
        }
    }
}
