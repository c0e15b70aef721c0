/*
 * Draws one media folder group per lazy-list index as a card showing its item count, and navigates
 * to that folder's route on click.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

class MediaHubItem(
    private val items: List<MediaFolderGroup>,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val group = items[index]
        MediaFolderListCard(
            categoryId = group.categoryId,
            title = group.title,
            subtitle = "${group.items.size} items",
            icon = group.categoryId.iconForCategory(),
            onClick = remember(navController, group) {
                { navController.navigate(mediaFolderRoute(group.categoryId, group.title)) }
            },
        )
    }
}
