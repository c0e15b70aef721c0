/*
 * Renders one folder row inside a lazy list. It looks up the folder at index, builds remembered
 * open and delete callbacks, and passes them to FileExchangeFolderCard, with a null delete
 * callback when the folder can't be deleted.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.FileExchangeFolder
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.FileExchangeFolderItem(
    items: List<FileExchangeFolder>,
    index: Int,
    scope: CoroutineScope,
    viewModel: MainViewModel,
    pendingDelete: MutableState<FileExchangeDeleteTarget?>
) {
    val folder = items[index]
    // All three keys matter: a new scope, view model or folder rebuilds the open callback.
    val onOpen = remember(scope, viewModel, folder) { OpenFolderAction(scope, viewModel, folder) }
    // Only deletable folders get a delete action
    val onDelete = if (folder.canDelete) {
        // Keyed only on folder, so a different pendingDelete state passed later is ignored until
        // the folder changes.
        remember(folder) { SelectFolderForDelete(folder, pendingDelete) }
    } else {
        null
    }
    FileExchangeFolderCard(folder, onOpen, onDelete)
}
