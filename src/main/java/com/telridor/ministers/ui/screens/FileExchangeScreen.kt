package com.telridor.ministers.ui.screens

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.FileExchangeFile
import com.telridor.ministers.data.model.FileExchangeFolder
import kotlinx.coroutines.launch

// What the delete dialog is asking about: a folder or a file, by path.
internal data class FileExchangeDeleteTarget(val name: String, val path: String, val isFolder: Boolean)

internal fun openExchangeUrl(context: Context, url: String) = openUrl(context, url)

@Composable
private fun ExchangeCard(
    title: String,
    subtitle: String,
    icon: ImageVector,
    onOpen: () -> Unit,
    onDelete: (() -> Unit)?,
    deleteIcon: @Composable () -> Unit,
) {
    Card(onClick = onOpen, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(16.dp))
            Column(Modifier.weight(1f).padding(vertical = 8.dp)) {
                Text(title, style = MaterialTheme.typography.titleMedium)
                if (subtitle.isNotBlank()) Text(subtitle, style = MaterialTheme.typography.bodySmall)
            }
            if (onDelete != null) IconButton(onClick = onDelete, content = deleteIcon)
        }
    }
}

@Composable
internal fun FileExchangeFolderCard(folder: FileExchangeFolder, onOpen: () -> Unit, onDelete: (() -> Unit)?) =
    ExchangeCard(folder.displayName, "", Icons.Default.Folder, onOpen, onDelete, ComposableSingletonsFileExchangeScreen.deleteFolderIcon)

@Composable
internal fun FileExchangeFileCard(file: FileExchangeFile, onOpen: () -> Unit, onDelete: (() -> Unit)?) = ExchangeCard(
    file.name,
    listOfNotNull(file.dateModified, file.size?.let { "$it bytes" }).joinToString(" · "),
    Icons.Default.Description,
    onOpen,
    onDelete,
    ComposableSingletonsFileExchangeScreen.deleteFileIcon,
)

// path == null opens the root; otherwise the listing at that path (Finance Reports).
@Composable
internal fun FileExchangeScreen(viewModel: MainViewModel, path: String?) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val query = rememberSaveable { mutableStateOf("") }
    val newFolderName = rememberSaveable { mutableStateOf("") }
    val pendingDelete = remember { mutableStateOf<FileExchangeDeleteTarget?>(null) }
    LaunchedEffect(path) { if (path == null) loadFileExchangeRoot(viewModel) else viewModel.loadFileExchange(path) }
    val search = query.value.trim()
    val folders = viewModel.fileExchangeFolders.filter { it.displayName.contains(search, ignoreCase = true) }
    val files = viewModel.fileExchangeFiles.filter { it.name.contains(search, ignoreCase = true) }
    val fileKey = ItemKeyAt({ "file:" + (it as FileExchangeFile).path }, files)
    ScreenList {
        item {
            Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
                viewModel.fileExchangeBreadcrumbs.forEachIndexed { index, crumb ->
                    if (index > 0) Text("/")
                    TextButton(onClick = { scope.launch { openBreadcrumbFolder(viewModel, crumb) } }) { Text(crumb.name) }
                }
            }
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = { scope.launch { loadFileExchangeRoot(viewModel) } }, content = ComposableSingletonsFileExchangeScreen.rootButtonText)
                OutlinedButton(onClick = { scope.launch { openOwnFileExchangeFolder(viewModel) } }, content = ComposableSingletonsFileExchangeScreen.myFolderButtonText)
            }
        }
        item { Field(query, ComposableSingletonsFileExchangeScreen.searchLabel) }
        if (viewModel.isFileExchangeSuperAdmin) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Field(newFolderName, ComposableSingletonsFileExchangeScreen.newFolderLabel, modifier = Modifier.weight(1f))
                    Button(onClick = { scope.launch { createNewFolder(viewModel, newFolderName) } }, content = ComposableSingletonsFileExchangeScreen.createFolderButtonContent)
                }
            }
        }
        if (viewModel.isFileExchangeLoading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        item(content = ComposableSingletonsFileExchangeScreen.foldersHeading)
        items(folders.size, key = ItemKeyLambda({ "folder:" + it.path }, folders), contentType = ItemContentTypeLambda(NoContentType, folders)) {
            FileExchangeFolderItem(folders, it, scope, viewModel, pendingDelete)
        }
        item(content = ComposableSingletonsFileExchangeScreen.filesHeading)
        items(files.size, key = { fileKey(it)!! }, contentType = ItemContentTypeAt(NullItemContentType, files)) {
            FileExchangeFileItem(files, it, context, pendingDelete)
        }
    }
    pendingDelete.value?.let { target ->
        AlertDialog(
            onDismissRequest = { pendingDelete.value = null },
            title = { Text(if (target.isFolder) "Delete this folder?" else "Delete this file?") },
            text = { Text(target.name) },
            confirmButton = {
                TextButton(
                    onClick = { scope.launch { deleteSelectedTarget(target, viewModel, pendingDelete) } },
                    content = ComposableSingletonsFileExchangeScreen.deleteButtonText,
                )
            },
            dismissButton = { TextButton(onClick = { pendingDelete.value = null }, content = ComposableSingletonsFileExchangeScreen.cancelButtonText) },
        )
    }
}
