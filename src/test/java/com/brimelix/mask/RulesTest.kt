/*
 * Tests two Extensions helpers directly: typed shared-preference reads and writes chosen by a type
 * code, and wifi detection from the active network's capabilities. onNetwork is also used by
 * JobsTest to fake the active network's transport.
 */
package com.brimelix.mask

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The rules in Extensions that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val extensions = Extensions()

    companion object {
        /** Makes the active network one of the given transport. */
        fun onNetwork(c: Context, transport: Int) {
            val cm = c.getSystemService(ConnectivityManager::class.java)
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        }
    }

    @Test
    fun preferencesKeepEachTypeAndGiveDefaultsOrNull() {
        val defaults = listOf("no", 0f, false, 2, 0L)
        // Codes 0 to 4 pick String, Float, Boolean, Int and Long. An unset key reads as that
        // type's default from the defaults list (code 3 gives 2), and a written value reads back
        // unchanged.
        listOf("yes", 1.5f, true, 7, 9L).forEachIndexed { code, value ->
            assertEquals(defaults[code], extensions.readSharedPreference(app, "mask", "key$code", code))
            extensions.sharedPreference(app, "mask", "key$code", value, code)
            assertEquals(value, extensions.readSharedPreference(app, "mask", "key$code", code))
        }
        // Code 5 is no type code: writing with it leaves key0 as "yes", and reading with it
        // returns null.
        extensions.sharedPreference(app, "mask", "key0", "other", 5)
        assertEquals("yes", extensions.readSharedPreference(app, "mask", "key0", 0))
        assertNull(extensions.readSharedPreference(app, "mask", "key0", 5))
    }

    @Test
    fun wifiConnectedOnlyOnAWifiNetwork() {
        onNetwork(app, NetworkCapabilities.TRANSPORT_CELLULAR)
        assertFalse(extensions.isWifiConnected(app))
        onNetwork(app, NetworkCapabilities.TRANSPORT_WIFI)
        assertTrue(extensions.isWifiConnected(app))
        // When there is no active network info, isWifiConnected returns false.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(extensions.isWifiConnected(app))
    }
}
