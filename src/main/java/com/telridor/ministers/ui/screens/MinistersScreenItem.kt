/*
 * Renders one minister row of a lazy list and navigates to that minister's route when its card is
 * clicked.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.MinisterProfile

@Composable
internal fun MinistersScreenItem(
    scope: LazyItemScope,
    index: Int,
    items: List<MinisterProfile>,
    navController: NavHostController
) {
    with(scope) {
        // This reads the list directly, so index must lie within the bounds of items.
        val minister = items[index]
        MinisterCard(minister) {
            navController.navigate(
                "minister/${minister.id}"
            )
        }
    }
}
