package com.telridor.ministers.ui.screens

// Default content type: every folder shares the same (null) type.
object MediaHubNullContentType : Function1<MediaFolderGroup, Nothing?> {
    /**
     * The Nothing? return type means null is the only possible result.
     */
    override fun invoke(item: MediaFolderGroup): Nothing? = null
}
