/*
 * Launches the app once under Robolectric, waits for either the sign-in screen or home, and can
 * sign in on the way. It then draws the activity window into a PNG and prints every visible text.
 * AppRule supplies the stub server, the compose rule and the activity cleanup. The semantics tree
 * is read only after waitForIdle, so the printout matches the saved picture.
 */
package com.telridor.ministers

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start. Android is the app's host; here Robolectric plays it: it creates
 * TelridorMinistersApp and launches MainActivity as Android does, against the stub server
 * (stubs/). With -Dstart.email and -Dstart.password it signs in through the sign-in screen. It saves
 * the screen as target/start.png and prints its visible text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val app = AppRule()

    private val compose = app.compose

    @Test
    fun start() {
        val scenario = app.launch()
        // Either text ends the wait: Email when no saved session exists, Ministers Directory when
        // home is already shown.
        compose.waitUntilShown("Email", "Ministers Directory")
        val email = System.getProperty("start.email")
        if (!email.isNullOrBlank()) {
            compose.onNodeWithText("Email").performTextInput(email)
            compose.onNodeWithText("Password").performTextInput(System.getProperty("start.password").orEmpty())
            compose.onNodeWithText("Sign In").performClick()
            compose.waitUntilShown("Ministers Directory")
        }
        compose.waitForIdle()
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // At density 2, the 360x640dp window gives a 720x1280 pixel bitmap when the decor view
            // fills it.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved as target/start.png. Visible text:")
        // Each root is walked, so text in dialogs, which sit in their own windows, is printed as
        // well.
        compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap(::texts).forEach { println("  $it") }
    }

    /**
     * Walks depth-first: a node's Text items, then its non-empty editable text, then its content
     * descriptions, then its children, so labels print in tree order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() }) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            node.children.flatMap(::texts)
}
