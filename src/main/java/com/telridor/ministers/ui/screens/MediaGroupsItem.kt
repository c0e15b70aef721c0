/*
 * Renders one row of a lazy list of document links: the index picks a DocumentLink, which fills a
 * card and gets a click action that is kept across recompositions.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.DocumentLink

class MediaGroupsItem(
    private val items: List<DocumentLink>,
    private val slug: String,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        FeatureListCard(
            title = item.name,
            subtitle = folderSubtitle("media", item.name),
            icon = if (slug.contains("video")) Icons.Default.Movie else Icons.Default.PlayCircle,
            onClick = remember(navController, item) {
                MediaGroupAction(navController, item)
            },
        )
    }
}
