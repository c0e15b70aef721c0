/*
 * Asks the model to open the user's own file exchange folder.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.MainViewModel

internal suspend fun openOwnFileExchangeFolder(model: MainViewModel) = model.openMyFileExchangeFolder()
