/*
 * A content-type function that gives every group link a null content type.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.DocumentLink

internal data object MediaGroupsItemNullContentType : ((DocumentLink) -> Nothing?) {
    override fun invoke(item: DocumentLink): Nothing? = null
}
