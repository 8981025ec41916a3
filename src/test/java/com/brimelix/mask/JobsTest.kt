package com.brimelix.mask

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("mask", Context.MODE_PRIVATE)

    /** Starts the activity that the manifest's launcher entry names, as a launcher would. */
    private fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    @Test
    fun firstLaunchShowsContinueThenGoesStraightToMain() {
        val channels = app.getSystemService(NotificationManager::class.java)
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channels.getNotificationChannel(App.CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channels.getNotificationChannel(App.CHANNEL_ID_2).importance)

        val splash = launch()
        assertTrue(splash is SplashActivity)
        val button = splash.findViewById<Button>(R.id.buttonContinue)
        assertTrue(button.isShown)
        button.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        for (key in listOf("isFirst", "isWifi", "isLock", "isFemale")) assertTrue(key, prefs.getBoolean(key, false))

        val later = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
        assertTrue(later.isFinishing)
    }
}
