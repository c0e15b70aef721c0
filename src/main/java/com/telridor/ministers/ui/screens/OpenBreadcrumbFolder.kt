/*
 * Opens the folder a breadcrumb refers to by passing the breadcrumb's path to the model's
 * folder-open call.
 */
package com.telridor.ministers.ui.screens

import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.FileExchangeBreadcrumb

internal suspend fun openBreadcrumbFolder(model: MainViewModel, crumb: FileExchangeBreadcrumb) =
    model.openFileExchangeFolder(crumb.path)
