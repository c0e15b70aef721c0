package com.telridor.ministers.data.model

/**
 * A named folder on the file host; url is the folder's listing address.
 */
data class DocumentLink(
    val name: String,
    val url: String,
)
