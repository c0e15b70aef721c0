/*
 * Wraps opening a folder as a plain callback: each call launches a new coroutine in the captured
 * scope, so it returns at once and the open runs until it finishes or the scope is cancelled.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.FileExchangeFolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OpenFolderAction(
    private val scope: CoroutineScope,
    private val model: MainViewModel,
    private val folder: FileExchangeFolder,
) : () -> Unit {
    override fun invoke() { scope.launch { openFolder(model, folder) } }
}
