package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class ConversationKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * Index must lie within items; the key is derived from the item.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
