/*
 * Describes one library by slug, title, root URL and icon.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class MediaLibrary(
    val slug: String,
    val title: String,
    val rootUrl: String,
    val icon: ImageVector
)
