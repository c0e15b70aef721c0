/*
 * Holds fixed composable lambdas with the labels, section headings and icons of a folder-and-file
 * screen. Each is built once, when the object is first used, and every caller then gets that same
 * instance. The receiver type decides where each one fits: RowScope lambdas fill row-shaped slots,
 * LazyItemScope ones fill lazy list items, and receiver-less ones fill plain composable slots.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsFileExchangeScreen {
    internal val searchLabel: @Composable () -> Unit =
        { Text(text = "Search folders and files") }

    internal val rootButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Root") }

    internal val myFolderButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "My Folder") }

    internal val newFolderLabel: @Composable () -> Unit =
        { Text(text = "New folder") }

    /**
     * The icon has a null content description, so accessibility services skip it and read only the
     * Create text. The 8 dp spacer keeps the icon apart from the label.
     */
    internal val createFolderButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.CreateNewFolder,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Create")
        }

    /**
     * The Folders and Files headings both use titleMedium with SemiBold weight on top. Changing
     * one style without the other makes the two list sections look different.
     */
    internal val foldersHeading: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Folders",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val filesHeading: @Composable LazyItemScope.() -> Unit =
        {
            Text(
                text = "Files",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
        }

    internal val deleteButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Delete") }

    internal val cancelButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Cancel") }

    /**
     * Unlike the Create icon, both delete icons carry their own description because no text sits
     * beside them. The separate wording lets a screen reader tell a folder delete from a file
     * delete.
     */
    internal val deleteFolderIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete folder",
            )
        }

    internal val deleteFileIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Delete,
                contentDescription = "Delete file",
            )
        }

    /**
     * The auto-mirrored arrow flips to point right in right-to-left layouts.
     */
    internal val backIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
            )
        }
}
