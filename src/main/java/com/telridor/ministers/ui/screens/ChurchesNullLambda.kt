package com.telridor.ministers.ui.screens


// Default content type for the list items: every item gets null.
object ChurchesNullLambda : (Any?) -> Nothing? {
    /**
     * Every church row reports null, putting all rows in one type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
