/*
 * Renders one file row inside a lazy list. It takes the file at index, builds remembered open and
 * delete callbacks, and hands both to FileExchangeFileCard, passing a null delete callback when
 * the file can't be deleted.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.telridor.ministers.data.model.FileExchangeFile

@Composable
internal fun LazyItemScope.FileExchangeFileItem(
    items: List<FileExchangeFile>,
    index: Int,
    context: Context,
    pendingDelete: MutableState<FileExchangeDeleteTarget?>
) {
    val file = items[index]
    // Keyed on context and file, so the same callback object is kept across recompositions until
    // either one changes.
    val onOpen = remember(context, file) { OpenFileAction(context, file) }
    // Only deletable files get a delete action
    val onDelete = if (file.canDelete) {
        remember(file) { SelectFileForDelete(file, pendingDelete) }
    } else {
        null
    }
    FileExchangeFileCard(file, onOpen, onDelete)
}
