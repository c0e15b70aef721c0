package com.telridor.ministers

import android.app.Application
import android.os.Build
import com.telridor.ministers.data.remote.TelridorApi
import com.telridor.ministers.data.session.SessionStore
import com.telridor.ministers.push.FirebasePushManager

/**
 * At process start, refreshes and syncs push registration through FirebasePushManager. It passes a
 * session store, an API client, a lambda that reads the stored session and one that builds a
 * manufacturer-and-model device label.
 */
class TelridorMinistersApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebasePushManager.refreshAndSync(
            this,
            SessionStore(this),
            TelridorApi(this),
            { SessionStore(this).readSession() },
            { "${Build.MANUFACTURER} ${Build.MODEL}" },
        )
    }
}
