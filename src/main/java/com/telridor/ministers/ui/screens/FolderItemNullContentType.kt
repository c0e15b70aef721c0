/*
 * A content-type function that returns null for every file, so no row gets its own type.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.FileItem

internal data object FolderItemNullContentType : ((FileItem) -> Nothing?) {
    override fun invoke(item: FileItem): Nothing? = null
}
