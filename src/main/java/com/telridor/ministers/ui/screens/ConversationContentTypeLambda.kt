/*
 * Adapts a per-item content-type function to a per-index one by reading items[index].
 */
package com.telridor.ministers.ui.screens


class ConversationContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
