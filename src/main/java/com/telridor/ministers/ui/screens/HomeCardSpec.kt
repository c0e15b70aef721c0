/*
 * Bundles the title, subtitle, icon and click callback for one card.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeCardSpec(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val action: () -> Unit
)
