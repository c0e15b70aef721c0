/*
 * Adapts a per-link content-type function to the index-based form a lazy list asks for, by reading
 * items[index].
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.DocumentLink

internal class DocumentsItemContentType(
    private val contentType: (DocumentLink) -> Any?,
    private val items: List<DocumentLink>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
