package com.telridor.ministers.ui.screens

import kotlin.jvm.internal.Lambda

// Default content type for the list items: every item gets null.
object AnnouncementsNullLambda : Lambda<Nothing?>(1), (Any?) -> Nothing? {
    /**
     * Ignores the item, so every row shares one content type.
     */
    override fun invoke(unused: Any?): Nothing? = null
}
