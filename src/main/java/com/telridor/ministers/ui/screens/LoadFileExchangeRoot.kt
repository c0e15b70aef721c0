/*
 * Asks the model to load the file exchange listing for an empty path.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.MainViewModel

internal suspend fun loadFileExchangeRoot(model: MainViewModel) = model.loadFileExchange("")
