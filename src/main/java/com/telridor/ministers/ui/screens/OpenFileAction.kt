/*
 * A no-argument callback that opens the captured file's URL with the captured context each time it
 * is invoked.
 */
package com.telridor.ministers.ui.screens

import android.content.Context
import com.telridor.ministers.data.model.FileExchangeFile

internal class OpenFileAction(
    private val context: Context,
    private val file: FileExchangeFile,
) : () -> Unit {
    override fun invoke() = openExchangeUrl(context, file.url)
}
