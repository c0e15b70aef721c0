/*
 * Renders one home card of a lazy list and maps its title to a navigation route when it is
 * clicked.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
internal fun UnifiedHomeItem(
    scope: LazyItemScope,
    index: Int,
    items: List<HomeCardSpec>,
    navController: NavHostController
) {
    with(scope) {
        val card = items[index]
        // The route is chosen by exact title text and the when has no else branch. A card whose
        // title matches no branch therefore does nothing on click, and renaming a title breaks its
        // route. Finance Reports opens file exchange at the route that fileExchangePathRoute
        // builds.
        HomeNavCard(
            title = card.title,
            subtitle = card.subtitle,
            icon = card.icon,
            onClick = {
                when (card.title) {
                    "Ministers Directory" -> navController.navigate("ministers")
                    "Churches" -> navController.navigate("churches")
                    "Events" -> navController.navigate("events")
                    "File Exchange" -> navController.navigate("file_exchange")
                    "Finance Reports" -> navController.navigate(
                        fileExchangePathRoute("Finance Reports")
                    )
                    "Media" -> navController.navigate("media")
                }
            }
        )
    }
}
