package com.telridor.ministers

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import java.io.File
import kotlinx.coroutines.Dispatchers
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import stubs.StubServer

/**
 * Runs the stub server (stubs/) for the start and the tests, with the certificate and hosts file that
 * build/android.sh makes; each use starts from a fresh copy of its data. launch() starts MainActivity
 * as Android does, and the activity is closed afterwards.
 *
 * [compose] drives the screens, and their coroutines (LaunchedEffect, rememberCoroutineScope) run on
 * the main thread, as in the app. On the compose rule's own test dispatcher they would resume on the
 * IO threads that they wait on and write the screens' state there; such a write that lands while
 * Robolectric resets the main looper after a test leaves Compose's snapshot notifier stranded, and
 * every later test then fails with "Compose did not get idle".
 */
class AppRule : ExternalResource() {
    @OptIn(ExperimentalTestApi::class)
    val compose: ComposeTestRule = createEmptyComposeRule(Dispatchers.Main)

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    // The compose rule runs inside: after the stub starts, and torn down before the activities close.
    override fun apply(base: Statement, description: Description): Statement = super.apply(compose.apply(base, description), description)

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }

    override fun before() {
        // Robolectric makes a new Application for each test, but lifecycle's AndroidViewModelFactory
        // keeps the first one in a static field: forget it, so each view model gets its own.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        StubServer.start(File("target/stub/stub.p12"), "stubpass")
        StubServer.reset()
    }

    override fun after() = scenarios.forEach { it.close() }
}

/**
 * Waits for the app's network work until one of the texts is on screen. Progress indicators spin while
 * it waits, so frames are advanced here rather than waited for until idle.
 */
fun ComposeTestRule.waitUntilShown(vararg texts: String, timeoutMillis: Long = 40_000) {
    mainClock.autoAdvance = false
    try {
        val end = System.currentTimeMillis() + timeoutMillis
        while (texts.none { onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() }) {
            check(System.currentTimeMillis() < end) { "Not shown: ${texts.toList()}" }
            mainClock.advanceTimeByFrame()
            Thread.sleep(10)
        }
    } finally {
        mainClock.autoAdvance = true
    }
}
