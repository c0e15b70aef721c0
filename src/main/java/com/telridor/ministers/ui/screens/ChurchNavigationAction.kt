/*
 * Click handler that navigates to a route built from the church id, e.g. id 7 gives "church/7".
 */
package com.telridor.ministers.ui.screens

import androidx.navigation.NavHostController

import com.telridor.ministers.data.model.Church

internal class ChurchNavigationAction(
    private val navController: NavHostController,
    private val church: Church,
) : () -> Unit {
    override operator fun invoke() {
        navController.navigate("church/${church.id}")
    }
}
