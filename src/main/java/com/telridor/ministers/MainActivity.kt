/*
 * Hosts the Compose UI: the activity gets a MainViewModel through viewModels(), which keeps one
 * instance across configuration changes, turns on edge-to-edge drawing and renders TelridorApp
 * inside TelridorTheme.
 */
package com.telridor.ministers

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.telridor.ministers.ui.TelridorApp
import com.telridor.ministers.ui.theme.TelridorTheme

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            TelridorTheme {
                TelridorApp(viewModel)
            }
        }
    }
}
