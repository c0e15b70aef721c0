package com.telridor.ministers

import android.app.Application
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.telridor.ministers.data.model.Church
import com.telridor.ministers.data.model.TelridorEvent
import com.telridor.ministers.data.model.MinisterProfile
import com.telridor.ministers.data.remote.TelridorApi
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(
    application: Application,
    private val api: TelridorApi,
) : AndroidViewModel(application) {
    val churches = mutableStateListOf<Church>()
    val events = mutableStateListOf<TelridorEvent>()
    val ministers = mutableStateListOf<MinisterProfile>()

    fun signOut() {
        val session = getSession()
        // The local session is cleared before the remote sign-out, so the user is signed out even
        // if the network call fails. That failure is swallowed and the signing-out flag is reset
        // anyway.
        clearSession()
        session?.let {
            setSigningOut(true)
            viewModelScope.launch {
                runCatching { withContext(Dispatchers.IO) { api.signOut(it) } }
                setSigningOut(false)
            }
        }
    }

    suspend fun loadChurches(force: Boolean = false) {
        // A list that came back empty is fetched again on the next call.
        if (churches.isNotEmpty() && !force) return
        setChurchesLoading(true)
        runCatching { withContext(Dispatchers.IO) { api.fetchChurches() } }
            .onSuccess {
                // The list is cleared only on success, so a failed refresh keeps the old entries.
                churches.clear()
                churches.addAll(it.sortedBy { church -> church.name })
            }
            .onFailure { setGlobalMessage(it.message ?: "Unable to load churches.") }
        setChurchesLoading(false)
    }

    suspend fun loadEvents(force: Boolean = false) {
        if (events.isNotEmpty() && !force) return
        setEventsLoading(true)
        runCatching { withContext(Dispatchers.IO) { api.fetchEvents() } }
            .onSuccess {
                events.clear()
                val today = LocalDate.now()
                // Keeps events whose last date is today or later, plus events with no date.
                // Undated events sort last because they fall back to LocalDate.MAX.
                val active = it
                    .filter { event -> latestEventDate(event)?.let { date -> !date.isBefore(today) } ?: true }
                    .sortedWith(
                        compareBy<TelridorEvent> { event -> earliestEventDate(event) ?: LocalDate.MAX }
                            .thenBy { event -> latestEventDate(event) ?: LocalDate.MAX }
                    )
                events.addAll(active)
            }
            .onFailure { setGlobalMessage(it.message ?: "Unable to load events.") }
        setEventsLoading(false)
    }

    suspend fun loadMinisters(force: Boolean = false) {
        // Without a session this returns before touching the loading flag.
        val currentSession = getSession() ?: return
        if (ministers.isNotEmpty() && !force) return
        setDirectoryLoading(true)
        runCatching { withContext(Dispatchers.IO) { api.fetchDirectory(currentSession.email).directory } }
            .onSuccess {
                ministers.clear()
                ministers.addAll(it.sortedBy { minister -> minister.name })
            }
            .onFailure { setGlobalMessage(it.message ?: "Unable to load the ministers directory.") }
        setDirectoryLoading(false)
    }

}
