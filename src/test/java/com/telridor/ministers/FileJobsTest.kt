/*
 * Drives the file screens of a signed-in user. Each test seeds a session, launches the app,
 * dismisses the start-up announcement and opens one home card. It then checks the listing by
 * counting nodes with a given text or content description. Files open outside the app as view
 * intents, which are checked by their exact URL. Folder permissions differ by account, so listings
 * are tried under several accounts.
 */
package com.telridor.ministers

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Jobs 10, 11 and 14: File Exchange, Finance Reports, Documents. A tall screen keeps whole listings composed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class FileJobsTest {
    @get:Rule
    val app = AppRule()

    private val compose = app.compose

    private val context get() = ApplicationProvider.getApplicationContext<TelridorMinistersApp>()

    /** Starts signed in at home, with the unseen announcement dismissed, and opens [card]. */
    private fun openFromHome(email: String, password: String, card: String): MainViewModel {
        SessionStore(context).saveSession(TelridorApi(context).signIn(email, password))
        lateinit var vm: MainViewModel
        // Captures the activity's view model so a test can call it directly.
        app.launch().onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        compose.waitUntilShown("Ministers Directory")
        compose.waitUntilShown("Dismiss")
        compose.onNodeWithText("Dismiss").performClick()
        // The card must be composed before it can be clicked.
        compose.waitUntilShown(card)
        compose.onNodeWithText(card).performClick()
        return vm
    }

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun icons(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size

    private fun assertOpened(url: String) {
        // Takes and removes the next started activity recorded by Robolectric.
        val intent = shadowOf(context as Application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
    }

    @Test
    fun fileExchangeOpensFoldersFilesAndBreadcrumbs() {
        openFromHome("pastor.john@example.org", "grace123", "File Exchange")
        compose.waitUntilShown("Shared")
        // Each section heading appears once at the root.
        assertEquals(1, count("Folders"))
        assertEquals(1, count("Files"))
        // This account gets neither the new-folder field nor any delete icons at the root.
        assertEquals(0, count("New folder"))
        assertEquals(0, icons("Delete folder"))
        compose.onNodeWithText("Shared").performClick()
        compose.waitUntilShown("Welcome.txt")
        assertEquals(0, icons("Delete file"))
        compose.onNodeWithText("Welcome.txt").performClick()
        // Tapping a file opens its server URL, built from the folder path and the file name.
        assertOpened("https://ministers-api.example/files/exchange/Shared/Welcome.txt")
        compose.onAllNodesWithText("Root")[0].performClick() // the breadcrumb
        compose.waitUntilShown("Finance Reports")
        // Back at the root, the Shared folder's file is no longer listed.
        assertEquals(0, count("Welcome.txt"))
    }

    @Test
    fun myFolderSearchAndDeleteWithCancelAndConfirm() {
        openFromHome("pastor.john@example.org", "grace123", "File Exchange")
        compose.waitUntilShown("Shared")
        compose.onNodeWithText("My Folder").performClick()
        compose.waitUntilShown("Sermon Draft.txt")
        // The filter applies to folders and files alike: Drafts is hidden while the sermon file
        // stays.
        compose.onNodeWithText("Search folders and files").performTextInput("sermon")
        compose.waitForIdle()
        assertEquals(0, count("Drafts"))
        assertEquals(1, count("Sermon Draft.txt"))
        // Found by its current text, since the field now shows the query.
        compose.onNodeWithText("sermon").performTextClearance()
        compose.waitUntilShown("Drafts")
        compose.onNodeWithContentDescription("Delete file").performClick()
        compose.waitUntilShown("Delete this file?")
        // Cancel must close the dialog and keep the file.
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        assertEquals(0, count("Delete this file?"))
        assertEquals(1, count("Sermon Draft.txt"))
        compose.onNodeWithContentDescription("Delete file").performClick()
        // Delete in the dialog confirms this time.
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntilShown("File deleted.")
        compose.onNodeWithText("OK").performClick()
        // Drafts is the only folder left with a delete icon here, since the lookup requires
        // exactly one.
        compose.onNodeWithContentDescription("Delete folder").performClick()
        compose.waitUntilShown("Delete this folder?")
        compose.onNodeWithText("Delete").performClick()
        compose.waitUntilShown("Folder deleted.")
        assertEquals(0, count("Sermon Draft.txt"))
        assertEquals(0, count("Drafts"))
    }

    @Test
    fun superAdminCreatesFolderAndBlankNameIsRefused() {
        openFromHome("admin.sarah@example.org", "shepherd789", "File Exchange")
        compose.waitUntilShown("Shared")
        // Create with an empty name is refused with a message.
        compose.onNodeWithText("Create").performClick()
        compose.waitUntilShown("Enter a folder name first.")
        compose.onNodeWithText("OK").performClick()
        compose.onNodeWithText("New folder").performTextInput("Youth")
        compose.onNodeWithText("Create").performClick()
        compose.waitUntilShown("Folder created.")
        assertEquals(1, count("Youth"))
        // The new folder adds to the delete icons, which now number four.
        assertEquals(4, icons("Delete folder"))
    }

    @Test
    fun nonSuperAdminCannotCreateFolder() {
        val vm = openFromHome("elder.mary@example.org", "faith456", "File Exchange")
        compose.waitUntilShown("Shared")
        // Calls the suspend method directly and waits for its false result; the refusal must still
        // reach the screen.
        assertFalse(runBlocking { vm.createFileExchangeFolder("Youth") })
        compose.waitUntilShown("Only super-admin accounts can create File Exchange folders.")
        assertEquals(0, count("Youth"))
    }

    @Test
    fun financeReportsOpensFileExchangeAtItsPath() {
        openFromHome("pastor.john@example.org", "grace123", "Finance Reports")
        compose.waitUntilShown("Q1 2025 Budget.txt")
        assertEquals(1, count("2024 Annual Summary.txt"))
        // Opening at the finance path means root folders such as Shared are not listed.
        assertEquals(0, count("Shared"))
    }

    @Test
    fun documentsListTheHostFolderAndOpenAFile() {
        openFromHome("pastor.john@example.org", "grace123", "Documents")
        compose.waitUntilShown("Alan Reed")
        compose.onNodeWithText("Alan Reed").performClick()
        compose.waitUntilShown("Sermon Notes.txt")
        assertEquals(1, count("Church History.pdf"))
        compose.onNodeWithText("Sermon Notes.txt").performClick()
        // The space in the file name is percent-encoded as %20 in the opened URL.
        assertOpened("https://docs-host.example/files/static/churchdocuments/docalanreed/Sermon%20Notes.txt")
    }
}
