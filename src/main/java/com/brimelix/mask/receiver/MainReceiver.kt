/*
 * Reminds the user about a mask when Wi-Fi network-state or unlock broadcasts arrive, each kind
 * gated by its own stored preference. Wi-Fi broadcasts raise a shared counter, and the first one
 * of a burst schedules a 1.5 second check on the main looper that alerts only for the expected
 * count and then resets it. A broadcast carrying the stopService extra skips all of this and stops
 * WifiService instead.
 */
package com.brimelix.mask.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Handler
import android.util.Log
import com.brimelix.mask.Extensions

class MainReceiver : BroadcastReceiver() {

    private val extensions = Extensions()
    private var executeOnce = true

    override fun onReceive(context: Context, intent: Intent) {

        // The stop action on WifiService's notification sends this extra.
        if (!intent.getBooleanExtra("stopService", false)) {

            when (intent.action) {

                WifiManager.NETWORK_STATE_CHANGED_ACTION -> {

                    // The stored value is cast to Boolean, so a value of another type throws
                    // ClassCastException.
                    val i = extensions.readSharedPreference(context, "mask", "isWifi", 2)

                    if (!(i as Boolean)) {
                        return
                    }

                    Log.e("baba", Extensions.alreadyShow.toString())


                    Extensions.alreadyShow++

                    // Wi-Fi state broadcasts arrive in bursts; wait and act only if a single change was counted
                    if (executeOnce) {
                        // Only the first broadcast of a burst schedules this check; the executeOnce
                        // flag blocks the rest until run() resets it.
                        val handler = Handler(context.mainLooper)
                        handler.postDelayed(object : Runnable {
                            override fun run() {

                                // After a reset to -1, one broadcast leaves 0 and two leave 1, so
                                // only a burst of exactly two reaches the alerts; three or more
                                // leave 2 or above and are ignored.
                                if (Extensions.alreadyShow < 2) {
                                    if (Extensions.alreadyShow != 0) {
                                        // The toast needs both no charging and no Wi-Fi; the
                                        // notification and sound do not.
                                        if (!extensions.isDeviceCharging(context) && !extensions.isWifiConnected(context)) {
                                            extensions.showToastWearMask(context)
                                        }
                                        extensions.showNotification(context)
                                        extensions.playSound(context)
                                    }

                                }

                                executeOnce = true
                                Extensions.alreadyShow = -1
                            }
                        }, 1500)
                    }

                    executeOnce = false


                }


                Intent.ACTION_USER_PRESENT -> {

                    val i = extensions.readSharedPreference(context, "mask", "isLock", 2)

                    if (!(i as Boolean)) {
                        return
                    }

                    if (!extensions.isDeviceCharging(context) && !extensions.isWifiConnected(context)) {
                        extensions.showToastWearMask(context)
                    }

                }
            }
        } else
            context.stopService(Intent(context, WifiService::class.java))


    }


}
