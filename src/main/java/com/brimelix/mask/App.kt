/*
 * Registers two notification channels at process start so that notifications posted with their IDs
 * have a channel on Android 8.0 and later. The alert channel, used for the mask reminder, has high
 * importance.
 */
package com.brimelix.mask

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

// Notification Channels
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    private  fun createNotificationChannel(){
        // Notification channels exist only from API 26, so on older versions nothing is created
        // and notifications are posted without a channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,"Mask Tracker Notification", NotificationManager.IMPORTANCE_DEFAULT
            )

            // High importance channel for alerts
            val alertChannel = NotificationChannel(
                CHANNEL_ID_2,"Alert Notification", NotificationManager.IMPORTANCE_HIGH
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
            manager.createNotificationChannel(alertChannel)
        }
    }
    companion object{
        const val CHANNEL_ID = "maskServiceChannel"
        const val CHANNEL_ID_2 = "maskAlertChannel"
    }
}
