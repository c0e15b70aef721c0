/*
 * Opens a folder by passing its path to the model, suspending until that call finishes.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.FileExchangeFolder

internal suspend fun openFolder(model: MainViewModel, folder: FileExchangeFolder) =
    model.openFileExchangeFolder(folder.path)
