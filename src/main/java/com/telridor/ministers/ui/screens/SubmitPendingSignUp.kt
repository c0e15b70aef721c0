/*
 * Reads six sign-up form states and passes their current values, in order, to the view model to
 * create a pending account.
 */
package com.telridor.ministers.ui.screens

import androidx.compose.runtime.MutableState

import com.telridor.ministers.MainViewModel

internal suspend fun submitPendingSignUp(
    viewModel: MainViewModel,
    displayNameState: MutableState<String>,
    emailState: MutableState<String>,
    phoneNumberState: MutableState<String>,
    churchAddressState: MutableState<String>,
    passwordState: MutableState<String>,
    confirmPasswordState: MutableState<String>
) {
    // Arguments are passed by position, so their order must follow the view model's parameters.
    viewModel.createPendingAccount(
        displayNameState.value,
        emailState.value,
        phoneNumberState.value,
        churchAddressState.value,
        passwordState.value,
        confirmPasswordState.value
    )
}
