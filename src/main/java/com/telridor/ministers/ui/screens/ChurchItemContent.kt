/*
 * Draws one church row of a lazy list and gives its card a click action that opens that church.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.Church


class ChurchItemContent(
    private val items: List<Church>,
    private val navController: NavHostController,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val church = items[index]
        // Keyed on navController and church, so recompositions reuse the same action until either
        // one changes.
        val onClick = remember(navController, church) { ChurchNavigationAction(navController, church) }
        ChurchCard(church, onClick)
    }
}
