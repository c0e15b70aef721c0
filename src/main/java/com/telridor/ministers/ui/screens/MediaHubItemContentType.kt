/*
 * Maps a lazy-list index to a folder group's content type by indexing items.
 */
package com.telridor.ministers.ui.screens

class MediaHubItemContentType(
    private val contentType: (MediaFolderGroup) -> Any?,
    private val items: List<MediaFolderGroup>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
