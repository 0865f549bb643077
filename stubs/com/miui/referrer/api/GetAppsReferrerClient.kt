// Stands in for Xiaomi's GetApps install referrer library (com.miui.referrer, not served), which the AppsFlyer SDK
// calls and the JVM host must be able to load. The GetApps store is not on this device: a connection never
// becomes ready and the listener hears that the service is unavailable (1).
package com.miui.referrer.api

import android.content.Context

interface GetAppsReferrerStateListener {
    fun onGetAppsReferrerSetupFinished(responseCode: Int)

    fun onGetAppsServiceDisconnected()
}

class GetAppsReferrerDetails(
    val installReferrer: String?,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long,
    val referrerClickTimestampServerSeconds: Long,
    val installBeginTimestampServerSeconds: Long,
    val installVersion: String?
)

class GetAppsReferrerClient private constructor(val context: Context) {
    fun startConnection(listener: GetAppsReferrerStateListener) = listener.onGetAppsReferrerSetupFinished(1)

    fun isReady() = false

    fun getInstallReferrer(): GetAppsReferrerDetails = throw IllegalStateException("GetApps store not connected")

    fun endConnection() {}

    class Builder(val context: Context) {
        fun build() = GetAppsReferrerClient(context)
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
