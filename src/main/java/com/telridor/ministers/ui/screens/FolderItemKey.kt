/*
 * Maps a list index to the key of the file at that index, for a lazy list's key parameter.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.FileItem

internal class FolderItemKey(
    private val key: (FileItem) -> Any,
    private val items: List<FileItem>
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
