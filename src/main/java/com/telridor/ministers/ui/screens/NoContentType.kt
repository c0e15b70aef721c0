/*
 * Content-type function that returns null for every item.
 */
package com.telridor.ministers.ui.screens

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
