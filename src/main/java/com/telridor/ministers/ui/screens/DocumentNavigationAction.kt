/*
 * Click handler that navigates to the route folderRoute builds from the document's name, its url
 * and the literal "docs".
 */
package com.telridor.ministers.ui.screens

import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.DocumentLink

internal class DocumentNavigationAction(
    private val navController: NavHostController,
    private val document: DocumentLink,
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate(folderRoute(document.name, document.url, "docs"))
    }
}
