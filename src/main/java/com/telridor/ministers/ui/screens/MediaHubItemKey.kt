/*
 * Maps a lazy-list index to the non-null key of that folder group.
 */
package com.telridor.ministers.ui.screens

class MediaHubItemKey(
    private val key: (MediaFolderGroup) -> Any,
    private val items: List<MediaFolderGroup>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
