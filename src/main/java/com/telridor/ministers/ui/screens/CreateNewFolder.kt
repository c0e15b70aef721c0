/*
 * Creates a folder from the entered name and clears the input only when the model reports success;
 * on failure the text stays for editing.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState
import com.telridor.ministers.MainViewModel

internal suspend fun createNewFolder(model: MainViewModel, newFolderName: MutableState<String>) {
    val name = newFolderName.value
    if (model.createFileExchangeFolder(name)) newFolderName.value = ""
}
