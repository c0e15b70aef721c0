/*
 * Turns a per-file content-type function into the index-based lambda a lazy list takes, by reading
 * items[index].
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.FileItem

internal class FolderItemContentType(
    private val contentType: (FileItem) -> Any?,
    private val items: List<FileItem>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
