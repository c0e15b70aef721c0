/*
 * Lets a WebView report when loading ends: onPageFinished sets the shared loading state to false,
 * and returning false from shouldOverrideUrlLoading leaves each request to the WebView itself.
 */
package com.telridor.ministers.ui.screens

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class EventsWebViewClient(
    private val isLoadingState: MutableState<Boolean>
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        isLoadingState.value = false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
