/*
 * Draws one row of a folder listing as a FileCard. A click runs a FolderItemAction built from the
 * folder URL, the source, the navigation controller and the context.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.telridor.ministers.data.model.FileItem

internal class FolderItemContent(
    private val items: List<FileItem>,
    private val url: String,
    private val source: String,
    private val navController: NavHostController,
    private val context: Context
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val file = items[index]
        FileCard(
            file = file,
            onClick = remember(url, file, source, navController, context) {
                FolderItemAction(url, file, source, navController, context)
            }
        )
    }
}
