package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class ConversationContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Content type is computed from the message item, not the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
