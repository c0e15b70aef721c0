/*
 * Submits sign-in by passing the current email and password state values to the view model.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState

import com.telridor.ministers.MainViewModel

internal suspend fun submitSignIn(
    viewModel: MainViewModel,
    email: MutableState<String>,
    password: MutableState<String>
) {
    viewModel.signIn(
        email.value,
        password.value
    )
}
