package com.telridor.ministers.ui.screens

internal object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so no item gets its own key.
     */
    override fun invoke(index: Any?): Any? = null
}
