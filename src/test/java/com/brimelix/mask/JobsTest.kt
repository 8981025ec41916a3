/*
 * Drives the app end to end under Robolectric, starting from a launch, from the main screen, or
 * from the tracker service that the main screen starts. Each test then acts through clicks,
 * broadcasts and preference values written straight into the "mask" file. It checks the results as
 * notifications, toasts, media players, stream volume and started or stopped components. Media
 * players are collected by a create listener that is set before every test, and broadcasts are
 * followed by a fixed looper advance, so delayed work runs before the assertions.
 */
package com.brimelix.mask

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.media.AudioManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Looper
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import com.brimelix.mask.receiver.MainReceiver
import com.brimelix.mask.receiver.WifiService

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

/** Each job of the app, run from its start as the app itself joins its parts. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is the file the app's switches and voice button write to, as the assertions after
     * clicks show, so tests both seed it and read it.
     */
    private val prefs = app.getSharedPreferences("mask", Context.MODE_PRIVATE)
    private val notifications = app.getSystemService(NotificationManager::class.java)
    /**
     * Players are appended in creation order, so last() is the newest player and single() also
     * asserts that exactly one was created.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    @Before
    fun mediaInfoForTheClips() {
        for (clip in listOf(R.raw.no_no, R.raw.nonomale)) {
            // The key is the clip's android.resource URI, one for each raw clip the app plays.
            val source = DataSource.toDataSource("android.resource://${app.packageName}/$clip")
            // ShadowMediaPlayer needs media info registered for a source before a player on it can
            // be prepared; here each clip gets a 300 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(300, 0))
        }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
    }

    /** Starts the activity that the manifest's launcher entry names, as a launcher would. */
    private fun launch(): Activity {
        // The !! fails the test if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(activity, intent).setup().get()
    }

    /**
     * Full setup of MainActivity is the point at which it starts the tracker service, as
     * startTracker relies on.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens the main screen and runs the service that it starts, as the system would. */
    private fun startTracker(): ServiceController<WifiService> {
        mainScreen()
        // nextStartedService pops the intent that the activity passed when it started the service;
        // Robolectric does not run that service itself.
        val started = shadowOf(app).nextStartedService
        assertEquals(WifiService::class.java.name, started.component!!.className)
        // The service is built with that same intent and given one start command with startId 1.
        return Robolectric.buildService(WifiService::class.java, started).create().startCommand(0, 1)
    }

    private fun broadcast(action: String, count: Int = 1) {
        // All count broadcasts are sent before any idling, so they form one burst; the wifi test
        // depends on a burst of exactly two.
        repeat(count) { app.sendBroadcast(Intent(action)) }
        // Advancing the main looper by 1.5 s runs the receivers' posted and delayed work before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    }

    /**
     * commit() writes synchronously, so the app reads the new value at once.
     */
    private fun store(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).commit()

    /**
     * Returns the notification posted with id 2, or null when none has been posted; the tests
     * treat it as the going-out alert.
     */
    private fun alert() = shadowOf(notifications).getNotification(2)

    @Test
    fun firstLaunchShowsContinueThenGoesStraightToMain() {
        // App creates both channels at startup: CHANNEL_ID, used by the tracker notification, at
        // default importance, and CHANNEL_ID_2, used by the alert, at high importance.
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, notifications.getNotificationChannel(App.CHANNEL_ID).importance)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel(App.CHANNEL_ID_2).importance)

        // With empty preferences the launcher activity is SplashActivity, and it waits for the
        // continue button.
        val splash = launch()
        assertTrue(splash is SplashActivity)
        val button = splash.findViewById<Button>(R.id.buttonContinue)
        assertTrue(button.isShown)
        button.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        // One click on continue sets all four flags to true; isFirst is the flag that marks the
        // first launch as done.
        for (key in listOf("isFirst", "isWifi", "isLock", "isFemale")) assertTrue(key, prefs.getBoolean(key, false))

        // On the second launch isFirst is already set, so the splash forwards to MainActivity and
        // finishes with no click.
        val later = launch()
        assertEquals(MainActivity::class.java.name, shadowOf(later).nextStartedActivity.component!!.className)
        assertTrue(later.isFinishing)
    }

    @Test
    fun mainScreenStartsTrackerWithStopActionAndReceiver() {
        val tracker = startTracker()
        val service = shadowOf(tracker.get())
        // The tracker runs in the foreground under notification id 1, with a single "stop" action.
        assertEquals(1, service.lastForegroundNotificationId)
        val notification = service.lastForegroundNotification
        assertEquals("Mask Tracker", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(App.CHANNEL_ID, notification.channelId)
        assertEquals("stop", notification.actions.single().title)
        // A second start command must not add a second receiver; single() fails if the wifi-state
        // receiver is registered twice.
        tracker.startCommand(0, 2)
        // One MainReceiver handles both wifi state changes and ACTION_USER_PRESENT.
        val registered = shadowOf(app).registeredReceivers.single { it.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) }
        assertTrue(registered.broadcastReceiver is MainReceiver)
        assertTrue(registered.intentFilter.hasAction(Intent.ACTION_USER_PRESENT))
    }

    private fun switchShowsAndStores(id: Int, key: String) {
        // Seeding true means the switch must open checked; each click then flips the stored value.
        store(key, true)
        val switch = mainScreen().findViewById<Switch>(id)
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(prefs.getBoolean(key, true))
        switch.performClick()
        assertTrue(prefs.getBoolean(key, false))
    }

    @Test
    fun wifiSwitchShowsAndStoresIsWifi() = switchShowsAndStores(R.id.switch1, "isWifi")

    @Test
    fun unlockSwitchShowsAndStoresIsLock() = switchShowsAndStores(R.id.switch2, "isLock")

    @Test
    fun voiceButtonFlipsStoresAndPlaysTheChosenVoice() {
        store("isFemale", true)
        val voice = mainScreen().findViewById<Button>(R.id.female)
        assertEquals("Female", voice.text)
        voice.performClick()
        assertEquals("Male", voice.text)
        assertFalse(prefs.getBoolean("isFemale", true))
        assertEquals(R.raw.nonomale, players.last().sourceResId)
        voice.performClick()
        assertEquals("Female", voice.text)
        assertTrue(prefs.getBoolean("isFemale", false))
        assertEquals(R.raw.no_no, players.last().sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.last().state)
    }

    @Test
    fun voiceTestPlaysLoudThenPutsTheVolumeBack() {
        val audio = app.getSystemService(AudioManager::class.java)
        // The volume is set to 4 and the click on stopServie raises it to 13 while the single
        // player runs; after 1 s of looper time the 300 ms clip has ended, the player is at END
        // and the volume is back to 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0)
        mainScreen().findViewById<Button>(R.id.stopServie).performClick()
        assertEquals(13, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(ShadowMediaPlayer.State.END, players.single().state)
    }

    @Test
    fun moreAppsOpensTheStoreOrElseTheWebSearch() {
        // With checkActivities on, starting an activity that nothing resolves throws. The first
        // pass therefore lets only the web URL resolve, so the fallback opens it. The second pass
        // adds a handler for the market URI, and the button then opens the store.
        shadowOf(app).checkActivities(true)
        val apps = mainScreen().findViewById<Button>(R.id.apps)
        for (page in listOf("https://play.google.com/store/search?q=pub:Example Apps", "market://search?q=pub:Example Apps")) {
            val handler = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = page; name = "Viewer" } }
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(page)), handler)
            apps.performClick()
            assertEquals(page, shadowOf(app).nextStartedActivity.dataString)
        }
    }

    @Test
    fun onlyABurstOfTwoWifiBroadcastsWithIsWifiOnPostsTheGoingOutAlert() {
        store("isWifi", true)
        store("isFemale", true)
        startTracker()
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, 1)
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, 3)
        store("isWifi", false)
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, 2)
        assertNull(alert())
        assertTrue(players.isEmpty())
        store("isWifi", true)
        broadcast(WifiManager.NETWORK_STATE_CHANGED_ACTION, 2)
        assertEquals("Going out?", alert().extras.getString(Notification.EXTRA_TITLE))
        assertEquals(App.CHANNEL_ID_2, alert().channelId)
        assertEquals(R.raw.no_no, players.single().sourceResId)
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun unlockToastsOnlyWithIsLockOnAndOffChargeAndOffWifi() {
        startTracker()
        broadcast(Intent.ACTION_USER_PRESENT)
        store("isLock", true)
        val battery = shadowOf(app.getSystemService(BatteryManager::class.java))
        battery.setIsCharging(true)
        broadcast(Intent.ACTION_USER_PRESENT)
        battery.setIsCharging(false)
        RulesTest.onNetwork(app, NetworkCapabilities.TRANSPORT_WIFI)
        broadcast(Intent.ACTION_USER_PRESENT)
        assertEquals(0, ShadowToast.shownToastCount())
        RulesTest.onNetwork(app, NetworkCapabilities.TRANSPORT_CELLULAR)
        broadcast(Intent.ACTION_USER_PRESENT)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue((ShadowToast.getLatestToast().view as TextView).text.contains("mask"))
    }

    @Test
    fun stopActionStopsTheTrackerService() {
        val tracker = startTracker()
        // Sending the stop action's PendingIntent and idling the looper delivers it, and the
        // service is then stopped.
        shadowOf(tracker.get()).lastForegroundNotification.actions.single().actionIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WifiService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // serviceStared stays true until the service is actually destroyed; destroy() clears it
        // and unregisters the wifi-state receiver.
        assertTrue(MainActivity.serviceStared)
        tracker.destroy()
        assertFalse(MainActivity.serviceStared)
        assertTrue(shadowOf(app).registeredReceivers.none { it.intentFilter.hasAction(WifiManager.NETWORK_STATE_CHANGED_ACTION) })
    }
}
