package com.telridor.ministers.ui.screens


// Default content type for the list items: every item gets null.
object ConversationNullLambda : (Any?) -> Nothing? {
    /**
     * Every message row reports a null content type, whatever the item.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
