package com.telridor.ministers.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.telridor.ministers.MainViewModel
import com.telridor.ministers.ui.screens.AnnouncementsScreen
import com.telridor.ministers.ui.screens.ChurchDetailScreen
import com.telridor.ministers.ui.screens.ChurchesScreen
import com.telridor.ministers.ui.screens.ComposableSingletonsFileExchangeScreen
import com.telridor.ministers.ui.screens.ComposableSingletonsScreens
import com.telridor.ministers.ui.screens.ConversationScreen
import com.telridor.ministers.ui.screens.DocumentsScreen
import com.telridor.ministers.ui.screens.EventsScreen
import com.telridor.ministers.ui.screens.FileExchangeScreen
import com.telridor.ministers.ui.screens.FolderScreen
import com.telridor.ministers.ui.screens.HomeScreen
import com.telridor.ministers.ui.screens.MediaFolderScreen
import com.telridor.ministers.ui.screens.MediaHubScreen
import com.telridor.ministers.ui.screens.MediaLibrariesScreen
import com.telridor.ministers.ui.screens.MediaLibraryScreen
import com.telridor.ministers.ui.screens.MessagesScreen
import com.telridor.ministers.ui.screens.MinisterDetailScreen
import com.telridor.ministers.ui.screens.MinistersScreen
import com.telridor.ministers.ui.screens.PlayerScreen
import com.telridor.ministers.ui.screens.SignInScreen
import com.telridor.ministers.ui.screens.SignUpScreen
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TelridorApp(viewModel: MainViewModel) {
    LaunchedEffect(Unit) { viewModel.loadInitialData() }
    val signedIn = viewModel.isSignedIn()
    val navController = rememberNavController()
    val backStack by navController.currentBackStackEntryAsState()
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    var showSignUp by rememberSaveable { mutableStateOf(false) }
    val message = viewModel.globalMessage
    LaunchedEffect(message) {
        if (message != null) {
            snackbarHostState.showSnackbar(message, "OK")
            viewModel.dismissMessage()
        }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("TELRIDOR Ministers") },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
                navigationIcon = {
                    if (signedIn && backStack?.destination?.route.let { it != null && it != "home" }) {
                        IconButton(
                            onClick = { navController.popBackStack() },
                            content = if (backStack?.destination?.route.orEmpty().startsWith("file_exchange")) {
                                ComposableSingletonsFileExchangeScreen.backIcon
                            } else {
                                ComposableSingletonsScreens.backIcon
                            },
                        )
                    }
                },
                actions = {
                    if (signedIn) IconButton(onClick = { viewModel.signOut(); navController.popBackStack("home", false) }, content = ComposableSingletonsScreens.signOutIcon)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            when {
                viewModel.isRestoringSession -> Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator()
                    Text("Restoring your session...")
                }
                !signedIn && showSignUp -> SignUpScreen(viewModel) { showSignUp = false }
                !signedIn -> SignInScreen(viewModel) { showSignUp = true }
                else -> NavHost(navController, startDestination = "home") {
                    composable("home") { HomeScreen(viewModel, navController) }
                    composable("ministers") { MinistersScreen(viewModel, navController) }
                    composable("minister/{id}") { MinisterDetailScreen(viewModel, navController, it.arg("id")) }
                    composable("messages") { MessagesScreen(viewModel, navController) }
                    composable("conversation/{id}") { ConversationScreen(viewModel, it.arg("id").toIntOrNull() ?: 0) }
                    composable("churches") { ChurchesScreen(viewModel, navController) }
                    composable("church/{id}") { ChurchDetailScreen(viewModel, it.arg("id")) }
                    composable("events") { EventsScreen(viewModel) }
                    composable("announcements") { AnnouncementsScreen(viewModel) }
                    composable("documents") { DocumentsScreen(viewModel, navController) }
                    composable("folder/{title}/{url}/{source}") {
                        FolderScreen(viewModel, navController, it.arg("title"), it.arg("url"), it.arg("source"))
                    }
                    composable("file_exchange") { FileExchangeScreen(viewModel, null) }
                    composable("file_exchange/{path}") { FileExchangeScreen(viewModel, it.arg("path")) }
                    composable("media") { MediaHubScreen(viewModel, navController) }
                    composable("media_folder/{categoryId}/{title}") {
                        MediaFolderScreen(viewModel, navController, it.arg("categoryId"), it.arg("title"))
                    }
                    composable("player/{title}/{url}/{kind}") { PlayerScreen(it.arg("title"), it.arg("url"), it.arg("kind")) }
                    composable("media_libraries") { MediaLibrariesScreen(navController) }
                    composable("media_library/{slug}") { MediaLibraryScreen(viewModel, navController, it.arg("slug")) }
                }
            }
        }
    }
    viewModel.pendingApprovalMessage?.let { pending ->
        AlertDialog(
            onDismissRequest = { viewModel.clearPendingApprovalMessage() },
            confirmButton = { TextButton(onClick = { viewModel.clearPendingApprovalMessage() }) { Text("OK") } },
            text = { Text(pending) },
        )
    }
    viewModel.activeAnnouncement?.let { announcement ->
        AlertDialog(
            onDismissRequest = { scope.launch { viewModel.dismissActiveAnnouncement() } },
            confirmButton = { TextButton(onClick = { scope.launch { viewModel.dismissActiveAnnouncement() } }) { Text("Dismiss") } },
            title = { Text(announcement.title) },
            text = { Text(announcement.message) },
        )
    }
}

// Navigation has already decoded the Uri.encode'd argument.
private fun NavBackStackEntry.arg(name: String): String = arguments?.getString(name).orEmpty()
