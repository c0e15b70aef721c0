package com.telridor.ministers

import com.telridor.ministers.data.model.FirebaseSession

/**
 * On sign-out, asks api to release the current device for the session.
 */
internal fun MainViewModel.releaseDeviceOnSignOut(current: FirebaseSession) {
    api.releaseCurrentDevice(current)
}
