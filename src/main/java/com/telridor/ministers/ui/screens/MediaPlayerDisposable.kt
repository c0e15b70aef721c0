/*
 * Ends a disposable effect by releasing its ExoPlayer, after which that player cannot be reused.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class MediaPlayerDisposable(
    private val exoPlayer: ExoPlayer,
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.release()
    }
}
