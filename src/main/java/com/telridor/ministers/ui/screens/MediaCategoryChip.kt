/*
 * Holds one chip's category id, title and count.
 */
package com.telridor.ministers.ui.screens

internal data class MediaCategoryChip(
    val id: String,
    val title: String,
    val count: Int
)
