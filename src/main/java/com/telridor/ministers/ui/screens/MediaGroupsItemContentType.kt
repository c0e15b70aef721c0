/*
 * Turns a per-link content-type function into an index-based one by looking each index up in
 * items.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.DocumentLink

class MediaGroupsItemContentType(
    private val contentType: (DocumentLink) -> Any?,
    private val items: List<DocumentLink>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
