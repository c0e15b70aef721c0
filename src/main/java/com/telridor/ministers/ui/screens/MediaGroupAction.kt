/*
 * Click handler for a media group: it navigates to the folder route built from the group's name
 * and URL, tagged with the "media" source.
 */
package com.telridor.ministers.ui.screens

import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.DocumentLink

internal class MediaGroupAction(
    private val navController: NavHostController,
    private val group: DocumentLink
) : (() -> Unit) {
    override fun invoke() {
        navController.navigate(folderRoute(group.name, group.url, "media"))
    }
}
