/*
 * Responds to Firebase issuing a new token by running the push sync with new store and API
 * instances bound to the application context.
 */
package com.telridor.ministers.push

import android.os.Build
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import com.google.firebase.messaging.FirebaseMessagingService

class TelridorMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // The device name is built from the manufacturer and model, and the session is read only
        // when the sync needs it.
        FirebasePushManager.refreshAndSync(
            context = applicationContext,
            sessionStore = SessionStore(applicationContext),
            api = TelridorApi(applicationContext),
            sessionProvider = { SessionStore(applicationContext).readSession() },
            deviceNameProvider = { "${Build.MANUFACTURER} ${Build.MODEL}" },
        )
    }
}
