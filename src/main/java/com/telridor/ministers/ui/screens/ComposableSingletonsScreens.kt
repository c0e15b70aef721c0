/*
 * Gathers fixed composable lambdas for the sign-in, account, minister, church, media, announcement
 * and donation screens: field labels, button contents, icons and list-item states. Each val is
 * created once, when the object is first used, so callers receive the same instance every time.
 * Labels that repeat, such as Email and Password, are still separate vals, so editing one leaves
 * the other unchanged.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsScreens {
    internal val signInEmailLabel: @Composable () -> Unit =
        { Text(text = "Email") }

    internal val signInPasswordLabel: @Composable () -> Unit =
        { Text(text = "Password") }

    internal val createAccountButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Create Account") }

    internal val fullNameLabel: @Composable () -> Unit =
        { Text(text = "Full Name") }

    internal val signUpEmailLabel: @Composable () -> Unit =
        { Text(text = "Email") }

    internal val phoneLabel: @Composable () -> Unit =
        { Text(text = "Phone") }

    internal val addressLabel: @Composable () -> Unit =
        { Text(text = "Address") }

    internal val signUpPasswordLabel: @Composable () -> Unit =
        { Text(text = "Password") }

    internal val confirmPasswordLabel: @Composable () -> Unit =
        { Text(text = "Confirm Password") }

    internal val backToSignInButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Back To Sign In") }

    /**
     * The icon is tinted onPrimary rather than left at the default content color, so it stays
     * readable when drawn over a surface in the primary color.
     */
    internal val signOutIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.Logout,
                contentDescription = "Sign out",
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }

    internal val websiteButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Open TELRIDOR Website") }

    internal val searchMinistersLabel: @Composable () -> Unit =
        { Text(text = "Search ministers") }

    /**
     * The Call, Email and Message Minister rows share one shape: an icon with a null description,
     * an 8 dp spacer, then the text, so screen readers announce only the text. Keep the three in
     * step when changing any of them.
     */
    internal val callButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Call,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Call")
        }

    internal val emailButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.Email,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Email")
        }

    internal val messageMinisterButtonContent: @Composable RowScope.() -> Unit =
        {
            Icon(
                imageVector = Icons.Default.ChatBubble,
                contentDescription = null,
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(text = "Message Minister")
        }

    internal val messageDraftLabel: @Composable () -> Unit =
        { Text(text = "Type a message") }

    /**
     * Shown on its own with a null description, so accessibility services skip this icon.
     */
    internal val sendIcon: @Composable () -> Unit =
        { Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = null) }

    internal val searchChurchesLabel: @Composable () -> Unit =
        { Text(text = "Search churches") }

    internal val openMapButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Open Map") }

    /**
     * From here on, the list-item lambdas take LazyItemScope, so they can be placed directly as
     * items in a lazy list. Each one only passes its message strings to LoadingState, EmptyState
     * or InfoCard.
     */
    internal val mediaLoadingItem: @Composable LazyItemScope.() -> Unit =
        {
            LoadingState("Loading media...")
        }

    internal val mediaEmptyItem: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState("No media is available for this role right now.")
        }

    /**
     * InfoCard receives the title first and the body text second, both as positional arguments.
     */
    internal val browseBySectionItem: @Composable LazyItemScope.() -> Unit =
        {
            InfoCard(
                "Browse By Section",
                "Use the top bar to jump straight into sermons, songs, videos, documents, and special collections.",
            )
        }

    internal val announcementsLoadingItem: @Composable LazyItemScope.() -> Unit =
        {
            LoadingState("Loading announcements...")
        }

    internal val announcementsEmptyItem: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState("No announcements are available right now.")
        }

    /**
     * The folder items follow the same loading and empty pairing as the media and announcement
     * items above.
     */
    internal val folderLoadingItem: @Composable LazyItemScope.() -> Unit =
        {
            LoadingState("Loading folder...")
        }

    internal val folderEmptyItem: @Composable LazyItemScope.() -> Unit =
        {
            EmptyState("No files are available in this folder right now.")
        }

    internal val donateButtonText: @Composable RowScope.() -> Unit =
        { Text(text = "Donate") }

    /**
     * This uses the same auto-mirrored back arrow and description as the file exchange screen's
     * singletons, but it is a separate instance.
     */
    internal val backIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = "Back",
            )
        }
}
