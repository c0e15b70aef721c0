/*
 * A content-type function that returns null for every media item, so no item gets its own content
 * type.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.RoleBasedMediaItem

internal data object MediaFolderItemNullContentType : ((RoleBasedMediaItem) -> Nothing?) {
    override fun invoke(item: RoleBasedMediaItem): Nothing? = null
}
