package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the list items: every item gets null.
object ConversationNullLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Every message row reports a null content type, whatever the item.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
