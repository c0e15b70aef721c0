/*
 * Deletes the pending target through the folder or file delete call chosen by its flag, then
 * clears the pending selection.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState
import com.telridor.ministers.MainViewModel

internal suspend fun deleteSelectedTarget(
    target: FileExchangeDeleteTarget,
    model: MainViewModel,
    pendingDelete: MutableState<FileExchangeDeleteTarget?>,
) {
    if (target.isFolder) model.deleteFileExchangeFolder(target.path) else model.deleteFileExchangeFile(target.path)
    // This runs only after the suspend delete call returns, so an exception there leaves the
    // target pending.
    pendingDelete.value = null
}
