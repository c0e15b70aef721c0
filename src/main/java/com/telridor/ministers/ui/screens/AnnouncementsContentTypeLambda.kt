package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class AnnouncementsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Passes the item itself, not its index, to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
