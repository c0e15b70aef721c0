package com.telridor.ministers

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import java.io.File
import org.junit.rules.ExternalResource
import stubs.StubServer

/**
 * Runs the stub server (stubs/) for the start and the tests, with the certificate and hosts file that
 * build/android.sh makes; each use starts from a fresh copy of its data.
 */
class StubServerRule : ExternalResource() {
    override fun before() {
        StubServer.start(File("target/stub/stub.p12"), "stubpass")
        StubServer.reset()
    }
}

/** Waits for the app's network work: until one of the texts is on screen. */
fun AndroidComposeTestRule<*, *>.waitUntilShown(vararg texts: String, timeoutMillis: Long = 15_000) =
    waitUntil(timeoutMillis) { texts.any { onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } }
