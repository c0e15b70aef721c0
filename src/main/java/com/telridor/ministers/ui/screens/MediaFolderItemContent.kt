/*
 * Draws one media row as a HomeNavCard, taking its title, subtitle and icon from the item's own
 * helpers. A click runs MediaFolderItemAction.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.RoleBasedMediaItem

internal class MediaFolderItemContent(
    private val items: List<RoleBasedMediaItem>,
    private val navController: NavHostController,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        HomeNavCard(
            title = item.displayTitle(),
            subtitle = item.itemSubtitle(),
            icon = item.iconForMediaItem(),
            onClick = remember(item, navController, context) {
                MediaFolderItemAction(item, navController, context)
            }
        )
    }
}
