package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the list items: every item gets null.
object DocumentsNullLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Returns null for each document row, so all share one type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
