/*
 * Holds three Compose colors, strong, soft and deep, as one immutable value that is compared field
 * by field.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.ui.graphics.Color

data class MediaSectionPalette(
    val strong: Color,
    val soft: Color,
    val deep: Color,
)
