/*
 * Fetches the Firebase Messaging token and, when a session exists, registers it with the backend.
 * refreshAndSync first makes sure a FirebaseApp exists, then asks for the token asynchronously. On
 * success, syncToken trims the token and stores it locally. The two network calls then run on one
 * shared background thread, so each sync's calls run in order and never overlap with another sync.
 */
package com.telridor.ministers.push

import android.content.Context
import android.util.Log
import com.telridor.ministers.data.model.FirebaseSession
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.util.concurrent.Executors

object FirebasePushManager {
    private const val TAG = "FirebasePushManager"
    private val executor = Executors.newSingleThreadExecutor()

    fun refreshAndSync(
        context: Context,
        sessionStore: SessionStore,
        api: TelridorApi,
        sessionProvider: () -> FirebaseSession?,
        deviceNameProvider: () -> String,
    ) {
        // Firebase is initialized only if no app exists yet. A null result means no Firebase
        // configuration could be loaded, so no token is fetched.
        if (FirebaseApp.getApps(context).isEmpty() && FirebaseApp.initializeApp(context) == null) {
            Log.w(TAG, "FirebaseApp is not configured for Android yet. Push token sync skipped.")
            return
        }

        val task = FirebaseMessaging.getInstance().token
        task.addOnSuccessListener { rawToken ->
            syncToken(rawToken, sessionStore, api, sessionProvider, deviceNameProvider)
        }
            .addOnFailureListener { error ->
                Log.w(TAG, "Unable to fetch Firebase Messaging token", error)
            }
    }

    private fun syncToken(
        rawToken: String,
        sessionStore: SessionStore,
        api: TelridorApi,
        sessionProvider: () -> FirebaseSession?,
        deviceNameProvider: () -> String,
    ) {
        val firebaseToken = rawToken.trim()
        // A blank token is neither stored nor sent.
        if (firebaseToken.isBlank()) return
        sessionStore.savePushToken(firebaseToken)

        // Without a signed-in session the token stays stored locally only.
        val session = sessionProvider() ?: return

        // The calls run off the calling thread. The device token is sent before the device is
        // registered, and if the first call throws, the second is skipped and the error is only
        // logged.
        executor.execute {
            runCatching {
                api.sendDeviceToken(session, firebaseToken)
                api.registerCurrentDevice(
                    session = session,
                    deviceName = deviceNameProvider().trim(),
                    pushToken = firebaseToken,
                )
            }.onFailure { error ->
                Log.w(TAG, "Unable to sync Android push token", error)
            }
        }
    }
}
