/*
 * A callback that stores the folder as the pending delete target, using its display name where
 * files use their name and true so deleteSelectedTarget deletes a folder.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState
import com.telridor.ministers.data.model.FileExchangeFolder

internal class SelectFolderForDelete(
    private val folder: FileExchangeFolder,
    private val pendingDelete: MutableState<FileExchangeDeleteTarget?>,
) : () -> Unit {
    override fun invoke() { pendingDelete.value = FileExchangeDeleteTarget(folder.displayName, folder.path, true) }
}
