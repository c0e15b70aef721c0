/*
 * Covers account flows end to end against the stub server. Each test launches MainActivity through
 * AppRule, drives the sign-in or create-account screens by their visible labels, and then checks
 * SessionStore to see whether a session was kept. Some tests write saved sessions straight through
 * TelridorApi and SessionStore before launch, so restore paths are tested without the sign-in
 * screen.
 */
package com.telridor.ministers

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1-4 and 18: start and restore, sign in, create an account, sign out, messages to the user. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    @get:Rule
    val app = AppRule()

    private val compose = app.compose

    /**
     * A getter, read on each use, because Robolectric makes a new Application for every test.
     */
    private val context get() = ApplicationProvider.getApplicationContext<TelridorMinistersApp>()

    private fun signInThroughScreen(email: String, password: String) {
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Password").performTextInput(password)
        compose.onNodeWithText("Sign In").performClick()
    }

    @Test
    fun signInShowsHomeAndSignOutReturnsToSignIn() {
        app.launch()
        compose.waitUntilShown("Email")
        // Mixed case and a trailing space must still sign in, as the wait for the home message
        // below requires.
        signInThroughScreen("Pastor.John@example.org ", "grace123")
        // Signing in goes on to load the signed-in data, such as the ministers message.
        compose.waitUntilShown("A word to our ministers")
        compose.onNodeWithContentDescription("Sign out").performClick()
        compose.waitUntilShown("Create Account")
        assertNull(SessionStore(context).readSession())
    }

    @Test
    fun signInMistakesReachTheScreen() {
        app.launch()
        compose.waitUntilShown("Email")
        // Both fields are still empty, which must give the missing-input message.
        compose.onNodeWithText("Sign In").performClick()
        compose.waitUntilShown("Enter your email and password.")
        signInThroughScreen("pastor.john@example.org", "wrong")
        compose.waitUntilShown("Incorrect email or password.")
    }

    @Test
    fun pendingAccountIsNotSignedIn() {
        app.launch()
        compose.waitUntilShown("Email")
        // These credentials belong to an account that is still pending, so no session may be
        // stored.
        signInThroughScreen("new.member@example.org", "welcome1")
        compose.waitUntilShown("Your account has been created and is pending approval.")
        assertNull(SessionStore(context).readSession())
    }

    @Test
    fun savedSessionIsRestoredToHome() {
        // Seeds a real session from the stub before launch, so start-up must restore it without
        // the sign-in screen.
        SessionStore(context).saveSession(TelridorApi(context).signIn("elder.mary@example.org", "faith456"))
        app.launch()
        compose.waitUntilShown("Ministers Directory")
        assertEquals("elder.mary@example.org", SessionStore(context).readSession()?.email)
    }

    @Test
    fun expiredSavedSessionIsClearedWithItsMessage() {
        val session = TelridorApi(context).signIn("elder.mary@example.org", "faith456")
        // Only the refresh token is replaced; restoring must fail on it, show the expiry message
        // and clear storage.
        SessionStore(context).saveSession(session.copy(refreshToken = "expired"))
        app.launch()
        compose.waitUntilShown("Your saved session expired. Please sign in again.")
        compose.waitUntilShown("Create Account")
        assertNull(SessionStore(context).readSession())
    }

    @Test
    fun createAccountChecksThenLeavesThePendingMessage() {
        app.launch()
        compose.waitUntilShown("Create Account")
        compose.onNodeWithText("Create Account").performClick()
        // Scrolled first because Submit can sit below the visible part of the form.
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        compose.waitUntilShown("Name is required.")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("Full Name").performTextInput("Ruth Adams")
        compose.onNodeWithText("Email").performTextInput("ruth@example.org")
        compose.onNodeWithText("Password").performTextInput("abc")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        compose.waitUntilShown("Password must be at least 6 characters.")
        compose.onNodeWithText("OK").performClick()
        // The typed text is added to the existing abc, giving abcdef; the confirmation abcdeg
        // differs only in its last letter.
        compose.onNodeWithText("Password").performTextInput("def")
        compose.onNodeWithText("Confirm Password").performTextInput("abcdeg")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        compose.waitUntilShown("Passwords do not match.")
        compose.onNodeWithText("OK").performClick()
        // Cleared first, since typing would otherwise append to abcdeg.
        compose.onNodeWithText("Confirm Password").performTextClearance()
        compose.onNodeWithText("Confirm Password").performTextInput("abcdef")
        compose.onNodeWithText("Submit").performScrollTo().performClick()
        compose.waitUntilShown("Your account has been created and is pending approval.")
        compose.waitUntilShown("Create Account")
        assertNull(SessionStore(context).readSession())
    }
}
