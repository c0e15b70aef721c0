/*
 * Groups media items under one category id and title.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.data.model.RoleBasedMediaItem

data class MediaFolderGroup(
    val categoryId: String,
    val title: String,
    val items: List<RoleBasedMediaItem>
)
