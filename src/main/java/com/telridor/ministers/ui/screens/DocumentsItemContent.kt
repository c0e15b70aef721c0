/*
 * Renders one row of the document list: the link at the given index becomes a folder-icon
 * FeatureListCard titled with its name, and a click runs DocumentNavigationAction.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.DocumentLink

internal class DocumentsItemContent(
    private val items: List<DocumentLink>,
    private val navController: NavHostController
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        FeatureListCard(
            title = item.name,
            subtitle = item.name.documentSubtitle(),
            icon = Icons.Default.Folder,
            onClick = remember(navController, item) {
                DocumentNavigationAction(navController, item)
            }
        )
    }
}
