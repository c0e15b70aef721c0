package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class DocumentsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Looks up the item at this index and returns its caller-supplied key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
