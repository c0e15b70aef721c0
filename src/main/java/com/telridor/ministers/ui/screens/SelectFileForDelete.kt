/*
 * A callback that stores the file as the pending delete target; its false flag makes
 * deleteSelectedTarget call the file delete method.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState
import com.telridor.ministers.data.model.FileExchangeFile

internal class SelectFileForDelete(
    private val file: FileExchangeFile,
    private val pendingDelete: MutableState<FileExchangeDeleteTarget?>,
) : () -> Unit {
    override fun invoke() { pendingDelete.value = FileExchangeDeleteTarget(file.name, file.path, false) }
}
