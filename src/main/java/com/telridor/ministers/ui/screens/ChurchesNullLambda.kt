package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the list items: every item gets null.
object ChurchesNullLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Every church row reports null, putting all rows in one type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
