package com.telridor.ministers.ui.screens


// Default content type for the list items: every item gets null.
object DocumentsNullLambda : (Any?) -> Nothing? {
    /**
     * Returns null for each document row, so all share one type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
