/*
 * Helpers that the activities call with a Context: SharedPreferences reads and writes chosen by a
 * numeric type code, Wi-Fi and charging checks, a reminder notification on App's alert channel, a
 * toast anchored at the top, and a voice clip played at a raised volume. playSound reads isFemale
 * through readSharedPreference to choose its clip. The companion's inflater is lateinit, so an
 * activity must set it before showToastWearMask runs.
 */
package com.brimelix.mask

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class Extensions {
    fun playSound(c: Context) {

        // A missing isFemale key reads as false, so the male clip plays until the flag has been
        // set.
        val isF = readSharedPreference(c, "mask", "isFemale", 2) as Boolean
        // Store current volume.
        val audioManager = c.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The earlier level is kept so that the completion listener can restore it after the clip
        // ends.
        val before = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // Raise volume.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0)

        // Play audio
        val mp = if (isF)
            MediaPlayer.create(c, R.raw.no_no)
        else
            MediaPlayer.create(c, R.raw.nonomale)
        mp.start()
        // Restoring the volume and releasing the player wait until playback finishes, because
        // releasing earlier would cut the clip off.
        mp.setOnCompletionListener {
            // Reset volume
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, before, 0)
            mp.release()

        }
    }

    /**
     * The apply code picks the put method: 0 String, 1 Float, 2 Boolean, 3 Int, 4 Long.
     * valueToWrite must match that type or the cast throws. Any other code writes nothing but
     * still calls apply.
     */
    fun sharedPreference(c: Context, fileName: String, valueName: String = "", valueToWrite: Any, apply: Int) {
        val save = c.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = save.edit()

        when (apply) {
            0 -> editor.putString(valueName, valueToWrite as String)
            1 -> editor.putFloat(valueName, valueToWrite as Float)
            2 -> editor.putBoolean(valueName, valueToWrite as Boolean)
            3 -> editor.putInt(valueName, valueToWrite as Int)
            4 -> editor.putLong(valueName, valueToWrite as Long)
        }
        editor.apply()
    }

    /**
     * Uses the same type codes as sharedPreference. Missing keys return fixed defaults ("no", 0f,
     * false, 2, 0L), and an unknown code returns null.
     */
    fun readSharedPreference(c: Context, fileName: String, valueName: String = "", apply: Int): Any? {
        val shred = c.getSharedPreferences(fileName, Context.MODE_PRIVATE)
        return when (apply) {
            0 -> shred.getString(valueName, "no")
            1 -> shred.getFloat(valueName, 0f)
            2 -> shred.getBoolean(valueName, false)
            3 -> shred.getInt(valueName, 2)
            4 -> shred.getLong(valueName, 0L)
            else -> null
        }
    }


    fun isWifiConnected(c: Context): Boolean {
        val cm = c.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        // Check if device is version 21 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Check if device version is 23 or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check if device is connected on wifi
                return if (cm != null) {
                    val capabilities = cm.getNetworkCapabilities(cm.activeNetwork)
                    if (capabilities != null) {
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    } else false
                } else false
            } else {
                // On API 21 and 22 the type of the active NetworkInfo decides the result.
                val netInfo = cm!!.activeNetworkInfo
                if (netInfo != null && netInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return true
                }
            }
            return false

        } else {
            var connected = false
            if (cm != null) {
                connected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!!.isConnected
            }
            return connected
        }
    }

    /**
     * Because alertId is fixed, each call replaces the previous reminder instead of adding another
     * one.
     */
    fun showNotification(c: Context) {
        // Bitmap
        val bm = BitmapFactory.decodeResource(c.resources, R.drawable.girl)

        // NotificationManager
        val manager = NotificationManagerCompat.from(c)
        // Notification Build
        val notification = NotificationCompat.Builder(c, App.CHANNEL_ID_2)
            .setContentTitle("Going out?")
            .setContentText("Looks like you are going outside. Please make sure you wear your mask")
            .setSmallIcon(R.drawable.vec_corona_virus)
            .setLargeIcon(bm)
            .build()

        // Show notification
        manager.notify(alertId, notification)
    }

    fun isDeviceCharging(context: Context): Boolean{
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager).isCharging
        }else{
            false
        }
    }
    fun showToastWearMask(c: Context): Toast {
        val layout: View = inflater.inflate(R.layout.custom_toast, null)
        val toast = Toast(c.applicationContext)
        toast.setGravity(Gravity.TOP, toast.xOffset, toast.yOffset)
        toast.duration = Toast.LENGTH_SHORT
        // The custom view makes this a styled toast, and the Toast is returned so that callers can
        // cancel it.
        toast.view = layout
        toast.show()
        return toast

    }

    companion object {
        /**
         * Equals the platform's broadcast action string for Wi-Fi network state changes.
         */
        const val wifiAction = "android.net.wifi.STATE_CHANGE"
        const val serviceId = 1
        const val alertId = 2
        lateinit var inflater: LayoutInflater
        var alreadyShow = -1
    }
}
