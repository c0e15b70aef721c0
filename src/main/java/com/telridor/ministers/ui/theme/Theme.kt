/*
 * Supplies the app's Material 3 theme: TelridorTheme hands one fixed light color scheme to
 * MaterialTheme, so any composable inside it reads these colors from MaterialTheme.colorScheme.
 */
package com.telridor.ministers.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Light scheme only; the top bar is drawn in primary with onPrimary content.
private val LightColors = lightColorScheme(
    primary = Color(0xFF1E3A5F),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFD3E4FF),
    onPrimaryContainer = Color(0xFF001C38),
    secondary = Color(0xFF8A5A00),
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFDDB0),
    onSecondaryContainer = Color(0xFF2C1800),
)

/**
 * There is no dark-theme branch, so the system dark setting leaves these colors unchanged.
 */
@Composable
fun TelridorTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = LightColors, content = content)
}
