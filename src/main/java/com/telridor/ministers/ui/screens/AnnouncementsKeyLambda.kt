package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

class AnnouncementsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), (Int) -> Any {
    /**
     * The key comes from the item, not its position; bad index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
