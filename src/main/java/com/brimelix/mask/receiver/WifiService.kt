/*
 * Runs as a foreground service that keeps a MainReceiver registered for Wi-Fi network-state and
 * unlock broadcasts. Each start command rebuilds and posts the ongoing notification: tapping it
 * opens MainActivity, and its stop action sends a broadcast that makes MainReceiver stop this
 * service. onDestroy clears MainActivity.serviceStared and unregisters the receiver.
 */
package com.brimelix.mask.receiver

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.brimelix.mask.App
import com.brimelix.mask.Extensions
import com.brimelix.mask.MainActivity
import com.brimelix.mask.R

class WifiService : Service() {
    private var receiver: MainReceiver? = null

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Clears the flag that marks the service as running and unregisters the receiver.
     */
    override fun onDestroy() {
        super.onDestroy()
        MainActivity.serviceStared = false
        receiver?.let { unregisterReceiver(it) }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0)

        val broadcastIntent = Intent(this, MainReceiver::class.java)
        // The intent names MainReceiver explicitly, and this extra makes it call stopService for
        // this class instead of handling any action.
        broadcastIntent.putExtra("stopService", true)

        val actionIntent = PendingIntent.getBroadcast(this, 0, broadcastIntent, 0)

        val notification = NotificationCompat.Builder(this, App.CHANNEL_ID)
                .setContentTitle("Mask Tracker")
                .setContentText("Always make sure your safety.")
                .setSmallIcon(R.drawable.vec_masks)
                .setContentIntent(pendingIntent)
                .setNotificationSilent()
                .addAction(R.drawable.girl, "stop", actionIntent)
                .build()

        // The notification is posted under the fixed serviceId, which moves the service to the
        // foreground.
        startForeground(Extensions.serviceId, notification)


        val filters = IntentFilter()

        filters.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filters.addAction(Intent.ACTION_USER_PRESENT)

        // Only the first start command registers the receiver; later ones reuse it.
        if (receiver == null) {
            receiver = MainReceiver()
            registerReceiver(receiver, filters)
        }


        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY
    }


}
