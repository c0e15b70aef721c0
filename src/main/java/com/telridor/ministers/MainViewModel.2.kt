package com.telridor.ministers

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private lateinit var api: TelridorApi
    private lateinit var sessionStore: SessionStore

    suspend fun restoreSession() {
        // With no stored session, this returns before the restoring flag is ever set.
        val session = sessionStore.readSession() ?: return
        setRestoringSession(true)
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val refreshed = api.refreshSession(session)
                val role = refreshed.role.trim().lowercase()
                // Pending accounts are reported through a marker exception message.
                if (role == "pending") {
                    // Thrown inside runCatching so it lands in onFailure below, which matches on
                    // this exact message text.
                    throw IllegalStateException("PENDING_APPROVAL")
                }
                // Registration runs inside runCatching, so if it throws, the whole restore fails
                // and the saved session is cleared.
                api.registerCurrentDevice(
                    session = refreshed,
                    deviceName = deviceName(),
                    pushToken = sessionStore.readPushToken(),
                )
                refreshed
            }
        }
        result.onSuccess { refreshed ->
            setSession(refreshed)
            // Stores the refreshed session, not the one read at startup.
            sessionStore.saveSession(refreshed)
            refreshSignedInData()
            refreshPushTokenIfPossible()
        }
        // Every failure, including a network error, clears the session. Only the pending marker
        // gets its own message.
        result.onFailure { error ->
            clearSession()
            if (error.message == "PENDING_APPROVAL") {
                setPendingApprovalMessage("Your account is pending approval.")
            } else {
                setGlobalMessage("Your saved session expired. Please sign in again.")
            }
        }
        setRestoringSession(false)
    }

    suspend fun signIn(
        email: String,
        password: String,
    ): Boolean {
        val normalizedEmail = email.trim().lowercase()
        if (normalizedEmail.isBlank() || password.isBlank()) {
            setGlobalMessage("Enter your email and password.")
            return false
        }
        setSigningIn(true)
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val session = api.signIn(normalizedEmail, password)
                val role = session.role.trim().lowercase()
                if (role == "pending") {
                    throw IllegalStateException("PENDING_APPROVAL")
                }
                api.registerCurrentDevice(
                    session = session,
                    deviceName = deviceName(),
                    pushToken = sessionStore.readPushToken(),
                )
                session
            }
        }
        result.onSuccess { session ->
            setSession(session)
            sessionStore.saveSession(session)
            refreshSignedInData()
            refreshPushTokenIfPossible()
        }
        result.onFailure { error ->
            when {
                error.message == "PENDING_APPROVAL" -> {
                    clearSession()
                    setPendingApprovalMessage("Your account has been created and is pending approval.")
                }
                // Catches a server error whose text mentions pending approval, such as "Account
                // pending approval".
                error.message?.contains("pending approval", ignoreCase = true) == true -> {
                    clearSession()
                    setPendingApprovalMessage("Your account has been created and is pending approval.")
                }
                else -> setGlobalMessage(error.message ?: "We could not sign you in.")
            }
        }
        setSigningIn(false)
        return result.isSuccess
    }

    suspend fun createPendingAccount(
        name: String,
        email: String,
        phone: String,
        address: String,
        password: String,
        confirmPassword: String,
    ): Boolean {
        val normalizedName = name.trim()
        val normalizedEmail = email.trim().lowercase()
        val normalizedPhone = phone.trim()
        val normalizedAddress = address.trim()
        // Only name and email are required. Phone and address may be blank.
        if (normalizedName.isBlank()) {
            setGlobalMessage("Name is required.")
            return false
        }
        if (normalizedEmail.isBlank()) {
            setGlobalMessage("Email is required.")
            return false
        }
        // Counts UTF-16 chars, spaces included. The confirm check must match exactly.
        if (password.length < 6) {
            setGlobalMessage("Password must be at least 6 characters.")
            return false
        }
        if (password != confirmPassword) {
            setGlobalMessage("Passwords do not match.")
            return false
        }

        setCreatingAccount(true)
        val result = runCatching {
            withContext(Dispatchers.IO) {
                api.createPendingAccount(
                    fullName = normalizedName,
                    email = normalizedEmail,
                    password = password,
                    telephone = normalizedPhone,
                    address = normalizedAddress,
                )
            }
        }
        // Signup stores no session. It only shows the pending message.
        result.onSuccess { response ->
            setPendingApprovalMessage(response.message ?: "Your account is pending approval.")
        }
        result.onFailure { error ->
            setGlobalMessage(error.message ?: "Signup failed. Please try again.")
        }
        setCreatingAccount(false)
        return result.isSuccess
    }
}
