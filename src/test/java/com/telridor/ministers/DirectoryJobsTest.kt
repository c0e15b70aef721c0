/*
 * Exercises the signed-in home screen and the directory screens reached from it. Each test seeds a
 * session, launches MainActivity and takes the activity's MainViewModel. Checks can then read both
 * what is on screen and the lists the view model holds. Links opened outside the app are read back
 * as the intents Robolectric recorded. TelridorApi calls after a step confirm that the change
 * reached the stub server.
 */
package com.telridor.ministers

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 5-9, 15, 16: home, ministers, messages, churches, events, announcements, ministers message. */
@RunWith(RobolectricTestRunner::class)
class DirectoryJobsTest {
    @get:Rule
    val app = AppRule()

    private val compose = app.compose

    private val context get() = ApplicationProvider.getApplicationContext<TelridorMinistersApp>()

    private val john = "pastor.john@example.org"

    /** Starts signed in at home; leaves the announcement dialog up when [dismiss] is false. */
    private fun home(email: String = john, password: String = "grace123", dismiss: Boolean = true): MainViewModel {
        SessionStore(context).saveSession(TelridorApi(context).signIn(email, password))
        lateinit var vm: MainViewModel
        // The view model comes from the activity's own ViewModelProvider, so it is the same
        // instance the screens use.
        app.launch().onActivity { vm = ViewModelProvider(it)[MainViewModel::class.java] }
        compose.waitUntilShown("Ministers Directory", timeoutMillis = 40_000)
        // Start-up is expected to present an announcement dialog, so its Dismiss button is awaited
        // before anything else.
        compose.waitUntilShown("Dismiss")
        if (dismiss) dismissDialog()
        return vm
    }

    private fun dismissDialog() {
        compose.onNodeWithText("Dismiss").performClick()
        // Waits until the dialog has left the tree, not just for the click, so later queries do
        // not see it.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Dismiss").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Expects exactly one scrollable container on screen; onNode fails if there are none or
     * several.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    private fun open(text: String) {
        scrollTo(text)
        // Clicks the single node with this text; a duplicate label would make the lookup fail.
        compose.onNodeWithText(text).performClick()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    /**
     * Robolectric removes the intent it returns, so each call reads the next activity start in
     * order.
     */
    private fun nextIntent() = shadowOf(context as Application).nextStartedActivity

    @Test
    fun homeShowsCardsMinistersMessageAndRoutes() {
        home()
        compose.onNodeWithText("Signed in as $john (Minister)").assertExists()
        compose.onNodeWithText("A word to our ministers").assertExists()
        compose.onNodeWithText("Keep one another in prayer", substring = true).assertExists()
        // Each card must be reachable by scrolling; scrollTo throws if a title is missing.
        listOf("Ministers Directory", "Churches", "Events", "File Exchange", "Finance Reports", "Media").forEach(::scrollTo)
        open("Open TELRIDOR Website")
        assertEquals("https://telridor.example/", nextIntent().data.toString())
        open("Churches")
        compose.waitUntilShown("Search churches")
    }

    @Test
    fun ministersSearchDetailAndMessageMinister() {
        home()
        open("Ministers Directory")
        compose.waitUntilShown("John Carter")
        compose.onNodeWithText("Search ministers").performTextInput("timothy")
        // John Carter disappearing shows the list was filtered by the query.
        compose.waitUntil { shown("John Carter") == 0 }
        compose.onNodeWithText("Timothy Brooks").performClick()
        compose.waitUntilShown("Email: brother.tim@example.org")
        compose.onNodeWithText("Call").performScrollTo().performClick()
        assertEquals("tel:555-0104", nextIntent().data.toString())
        compose.onNodeWithText("Message Minister").performScrollTo().performClick()
        compose.waitUntilShown("Type a message")
    }

    @Test
    fun openingAConversationMarksItReadAndShowsOwnMessagesWithoutName() {
        home()
        scrollTo("2 unread")
        open("Messages")
        compose.waitUntilShown("Unread messages: 2")
        // Two conversations each show one unread, matching the total of 2.
        assertEquals(2, shown("1 unread"))
        compose.onNodeWithText("Sarah Whitfield").performClick()
        compose.waitUntilShown("Yes, I will take Romans 12.")
        // Sarah's message carries her name (besides the title); my own message carries none.
        assertEquals(2, shown("Sarah Whitfield"))
        assertEquals(0, shown("John Carter"))
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitUntilShown("Unread messages: 1")
        // Reads from the server to confirm the read mark was stored, not only shown.
        assertEquals(0, TelridorApi(context).fetchConversations(john).first { it.id == 1 }.unreadCount)
    }

    @Test
    fun sendingAddsTheMessageAndABlankDraftSendsNothing() {
        val vm = home()
        open("Messages")
        compose.waitUntilShown("Council of Elders")
        compose.onNodeWithText("Council of Elders").performClick()
        compose.waitUntilShown("I will bring the budget report.")
        compose.onNodeWithText("Type a message").performTextInput("   ")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.waitForIdle()
        // A whitespace-only draft must leave the conversation at its two messages on the server.
        assertEquals(2, TelridorApi(context).fetchMessages(john, 2).size)
        compose.onNodeWithText("Type a message").performTextInput("I can bring coffee.")
        compose.onNodeWithContentDescription("Send").performClick()
        // waitForIdle inside the condition lets the send coroutine on the main thread run between
        // checks.
        compose.waitUntil(10_000) { compose.waitForIdle(); vm.messages.any { it.text == "I can bring coffee." } }
        // The only text field, the draft, must be empty after a send.
        compose.onNode(hasSetTextAction()).assert(hasText(""))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("I can bring coffee."))
        assertEquals("I can bring coffee.", TelridorApi(context).fetchMessages(john, 2).last().text)
    }

    @Test
    fun churchesSortedSearchDetailAndOpenMap() {
        val vm = home("admin.sarah@example.org", "shepherd789")
        compose.onNodeWithText("Signed in as admin.sarah@example.org (SuperAdmin)").assertExists()
        // Church ids come back in alphabetical order: calhoun, dalton, rome.
        assertEquals(listOf("calhoun", "dalton", "rome"), vm.churches.map { it.id })
        open("Churches")
        compose.waitUntilShown("Dalton Fellowship Church")
        compose.onNodeWithText("Search churches").performTextInput("rome")
        compose.waitUntil { shown("Dalton Fellowship Church") == 0 }
        compose.onNodeWithText("Rome Chapel of Grace").performClick()
        compose.waitUntilShown("Sunday School: 9:45 AM")
        compose.onNodeWithText("Pastor: Mary Ellison · 555-0102 · elder.mary@example.org").assertExists()
        compose.onNodeWithText("Assistant: Grace Holloway · 555-0110").assertExists()
        compose.onNodeWithText("Open Map").performScrollTo().performClick()
        val intent = nextIntent()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The map link carries the church address as a query, with spaces as plus signs.
        assertEquals("https://maps.example/?q=40+Chapel+Street+Rome+GA", intent.data.toString())
    }

    @Test
    fun eventsDropPastOnesSortByDateAndOpenTheirLinkInApp() {
        val vm = home()
        // Only upcoming events remain, soonest first; the 2023 conference is absent from both the
        // list and the screen.
        assertEquals(listOf("ev-prayer-breakfast", "ev-camp-meeting", "ev-ordination"), vm.events.map { it.id })
        open("Events")
        compose.waitUntilShown("Ministers Prayer Breakfast")
        assertEquals(0, shown("Spring Ministers Conference 2023"))
        open("Camp Meeting Details")
        compose.waitUntilShown("Close")
        compose.onNodeWithText("Close").performClick()
        compose.waitUntilShown("Ministers Prayer Breakfast")
    }

    @Test
    fun dismissingTheActiveAnnouncementMarksItReadAndListIsNewestFirst() {
        val vm = home(dismiss = false)
        compose.onNodeWithText("Church reports are due by the end of the month in File Exchange.").assertExists()
        scrollTo("2 unseen")
        dismissDialog()
        // Dismissing the first announcement drops the unseen count from 2 to 1.
        compose.waitUntilShown("1 unseen")
        open("Announcements")
        // The dismissed one is read now, so the next unseen one is the one presented.
        compose.waitUntilShown("Please tell your pastor if you can help with parking or the kitchen.")
        dismissDialog()
        // Both the count and every New badge must clear.
        compose.waitUntil(10_000) { vm.announcementUnseenCount == 0 && shown("New") == 0 }
        // Announcements are ordered by id, highest first.
        assertEquals(listOf(3, 2, 1), vm.announcements.map { it.id })
    }
}
