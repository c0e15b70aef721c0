/*
 * Covers the media screens under different accounts: the role-based hub with its category chips,
 * folder drill-down and upload, the media libraries, and push token handling at start-up.
 * Navigation goes through tap, which retries scrolling until a text has loaded. Playable items
 * open an in-app player, while documents leave the app as view intents read back from Robolectric.
 * Uploads are fed by answering the activity's content request through its shadow, and
 * EmptyProvider serves a content URI with nothing behind it.
 */
package com.telridor.ministers

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.StubServer

/** Jobs 12, 13 and 17: the role-based media hub with upload, the media libraries, the push token. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {
    @get:Rule
    val app = AppRule()

    private val compose = app.compose

    private val context get() = ApplicationProvider.getApplicationContext<TelridorMinistersApp>()

    /** A provider that has no file to give: openInputStream answers null. */
    class EmptyProvider : ContentProvider() {
        override fun onCreate() = true
        // Every other member answers empty or zero.
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
    }

    /**
     * Signs in through the stub, launches, and dismisses the start-up announcement; returns the
     * scenario for activity-result checks.
     */
    private fun startSignedIn(email: String, password: String) = run {
        SessionStore(context).saveSession(TelridorApi(context).signIn(email, password))
        app.launch().also {
            compose.waitUntilShown("Ministers Directory")
            compose.waitUntilShown("Dismiss")
            compose.onNodeWithText("Dismiss").performClick()
        }
    }

    private fun tap(text: String) {
        val deadline = System.currentTimeMillis() + 20_000
        // onFirst is used because screens here can hold several scrollable containers; scrolling
        // to the text throws until it has loaded, so it is retried every 100 ms for up to 20
        // seconds.
        while (runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isFailure) {
            check(System.currentTimeMillis() < deadline) { "Not shown: $text" }
            Thread.sleep(100)
        }
        compose.onNodeWithText(text).performScrollTo().performClick()
    }

    /**
     * Waits up to 10 seconds for the text to leave the tree.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /**
     * Each text must appear exactly once.
     */
    private fun shown(vararg texts: String) = texts.forEach { compose.onAllNodesWithText(it).assertCountEquals(1) }

    private fun absent(vararg texts: String) = texts.forEach { compose.onAllNodesWithText(it).assertCountEquals(0) }

    private fun back() = compose.onNodeWithContentDescription("Back").performClick()

    /**
     * Consumes the next recorded activity start, asserts it is a view intent and returns its URI.
     */
    private fun nextViewedUrl() = shadowOf(context as Application).nextStartedActivity
        .also { assertEquals(Intent.ACTION_VIEW, it.action) }.data.toString()

    @Test
    fun mediaHubOpensAudioVideoInThePlayerAndDocumentsAsUrls() {
        startSignedIn("admin.sarah@example.org", "shepherd789")
        tap("Media")
        compose.waitUntilShown("All (9)")
        // The hub labels each category with its item count.
        shown("Videos (3)", "Documents (2)", "Private Media (2)")
        tap("Videos (3)")
        // Choosing a chip replaces the listing, so the songs group disappears.
        gone("songs")
        shown("camp-meeting", "ordination")
        tap("camp-meeting")
        tap("Camp Meeting Highlights")
        // Opening a video replaces the folder listing with the player showing its title.
        gone("camp-meeting")
        shown("Camp Meeting Highlights")
        // Two backs leave the player and then the folder.
        back()
        back()
        tap("Documents (2)")
        compose.waitUntilShown("officialassemblydocs")
        tap("officialassemblydocs")
        tap("Ministers Handbook")
        assertEquals("https://docs-host.example/files/static/churchdocuments/officialassemblydocs/Ministers%20Handbook.pdf", nextViewedUrl())
    }

    @Test
    fun ministerSeesOnlyTheRoleCategoriesAndChipsShowThePreloadedLists() {
        startSignedIn("pastor.john@example.org", "grace123")
        tap("Media")
        compose.waitUntilShown("All (7)")
        // 7 is the sum of the four category counts: 2 + 2 + 2 + 1.
        shown("Sermon Audio (2)", "Songs (2)", "Videos (2)", "Documents (1)", "songs", "2024-spring")
        // This account sees no Private Media category or folder.
        absent("Private Media (2)", "private")
        // Every token becomes unknown: a chip that still asked the server would get no list.
        StubServer.reset()
        tap("Songs (2)")
        gone("2024-spring")
        shown("songs")
        tap("Sermon Audio (2)")
        gone("songs")
        shown("2024-spring")
        tap("Videos (2)")
        gone("2024-spring")
        shown("camp-meeting", "ordination")
        // No expiry message appears, so the chips used lists loaded before the reset.
        absent("Session expired.")
    }

    @Test
    fun uploadPickedFileLandsInMyFolderAndUnreadableFileIsReported() {
        val scenario = startSignedIn("pastor.john@example.org", "grace123")
        tap("Media")
        // Psalm 23 is 8 bytes, the size checked in the listing below.
        val file = File(context.cacheDir, "Psalm Notes.txt").apply { writeText("Psalm 23") }
        tap("Upload Media")
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
            // Answers the picker request as if the user chose the file.
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        compose.waitUntilShown("Uploaded Psalm Notes.txt to your media folder.")
        val session = SessionStore(context).readSession()!!
        // The upload lands in File Exchange under Members/ followed by the user's email.
        val listing = TelridorApi(context).fetchFileExchange(session, "Members/pastor.john@example.org")
        assertEquals(8, listing.files.single { it.name == "Psalm Notes.txt" }.size)
        compose.onNodeWithText("OK").performClick()
        // Registers EmptyProvider under the authority of the next URI, so opening it yields no
        // stream.
        Robolectric.setupContentProvider(EmptyProvider::class.java, "media.picker")
        tap("Upload Media")
        scenario.onActivity {
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media.picker/gone.mp3")))
        }
        compose.waitUntilShown("Unable to read the selected file.")
    }

    @Test
    fun sermonsLibraryListsGroupsAndOpensPlayableFilesInThePlayer() {
        startSignedIn("pastor.john@example.org", "grace123")
        tap("Media Libraries")
        tap("Sermons")
        compose.waitUntilShown("2023 Revival")
        shown("2024 Spring")
        tap("2023 Revival")
        compose.waitUntilShown("night-one.mp3")
        shown("night two.mp3", "notes.pdf")
        tap("night-one.mp3")
        // The MP3 label leaves with the listing once the player opens.
        gone("MP3")
        shown("night-one.mp3")
        back()
        tap("notes.pdf")
        // The path segments of the library and group appear in the document URL.
        assertEquals("https://docs-host.example/files/static/media/sermons/2023-revival/notes.pdf", nextViewedUrl())
    }

    @Test
    fun withoutFirebaseValuesStartingTheAppSkipsThePushToken() {
        startSignedIn("elder.mary@example.org", "faith456")
        compose.waitUntilShown("Ministers Directory")
        // With no Firebase values the stored push token stays empty and the skip is logged.
        assertEquals("", SessionStore(context).readPushToken())
        assertTrue(ShadowLog.getLogsForTag("FirebasePushManager").any { "Push token sync skipped" in it.msg })
    }
}
