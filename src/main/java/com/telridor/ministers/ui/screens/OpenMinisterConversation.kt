/*
 * Opens a conversation with a minister through the view model, then navigates to its thread.
 */
package com.telridor.ministers.ui.screens

import androidx.navigation.NavHostController

import com.telridor.ministers.MainViewModel
import com.telridor.ministers.data.model.MinisterProfile

internal suspend fun openMinisterConversation(
    viewModel: MainViewModel,
    minister: MinisterProfile,
    navController: NavHostController
) {
    // When the view model returns null, no navigation happens.
    viewModel.openConversationWith(minister)?.let { threadId ->
        navController.navigate("conversation/$threadId")
    }
}
