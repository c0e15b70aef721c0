/*
 * Lets a lazy list ask for a content type by index: it looks up items[index] and applies the
 * per-item content-type function.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.RoleBasedMediaItem

internal class MediaFolderItemContentType(
    private val contentType: (RoleBasedMediaItem) -> Any?,
    private val items: List<RoleBasedMediaItem>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
