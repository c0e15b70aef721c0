/*
 * Maps a list index to the key of the group link at that index, through the supplied key function.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.DocumentLink

internal class MediaGroupsItemKey(
    private val key: (DocumentLink) -> Any,
    private val items: List<DocumentLink>
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
