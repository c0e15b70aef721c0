package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class ChurchesContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), (Int) -> Any? {
    /**
     * Resolves the index to its item before asking contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
