/*
 * Maps a list index to the key of the media item at that index, through the supplied key function.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.RoleBasedMediaItem

internal class MediaFolderItemKey(
    private val key: (RoleBasedMediaItem) -> Any,
    private val items: List<RoleBasedMediaItem>
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
