/*
 * Stores the signed-in session, the user profile and the push token as strings in one private
 * SharedPreferences file, with the two objects encoded as JSON. Reads return null, or an empty
 * token, when a value is missing or cannot be decoded. Clearing the session removes the session
 * and profile but keeps the stored push token.
 */
package com.telridor.ministers.data.session

import android.content.Context
import android.content.SharedPreferences
import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.model.MessagePerson
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SessionStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("telridor_ministers", Context.MODE_PRIVATE)
    /**
     * Decoding ignores unknown keys in stored JSON, and encoding leaves out properties whose value
     * is null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    fun readSession(): FirebaseSession? {
        val raw = prefs.getString(KEY_SESSION, null) ?: return null
        // A corrupt or incompatible stored value gives null instead of throwing.
        return runCatching { json.decodeFromString<FirebaseSession>(raw) }.getOrNull()
    }

    fun saveSession(session: FirebaseSession) {
        prefs.edit().putString(KEY_SESSION, json.encodeToString(session)).apply()
    }

    fun readProfile(): MessagePerson? {
        val raw = prefs.getString(KEY_PROFILE, null) ?: return null
        return runCatching { json.decodeFromString<MessagePerson>(raw) }.getOrNull()
    }

    fun saveProfile(profile: MessagePerson) {
        prefs.edit().putString(KEY_PROFILE, json.encodeToString(profile)).apply()
    }

    fun readPushToken(): String = prefs.getString(KEY_PUSH_TOKEN, null).orEmpty()

    fun savePushToken(token: String) {
        prefs.edit().putString(KEY_PUSH_TOKEN, token.trim()).apply()
    }

    fun clearSession() {
        prefs.edit().remove(KEY_SESSION).remove(KEY_PROFILE).apply()
    }

    companion object {
        private const val KEY_SESSION = "ministers.session"
        private const val KEY_PROFILE = "ministers.profile"
        private const val KEY_PUSH_TOKEN = "ministers.push_token"
    }
}
