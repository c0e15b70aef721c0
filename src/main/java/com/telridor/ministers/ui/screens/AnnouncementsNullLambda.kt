package com.telridor.ministers.ui.screens


// Default content type for the list items: every item gets null.
object AnnouncementsNullLambda : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every row shares one content type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
