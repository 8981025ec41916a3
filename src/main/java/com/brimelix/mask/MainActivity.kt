/*
 * Main settings screen: it starts the foreground Wi-Fi service, shows the stored isWifi, isLock
 * and isFemale flags, and writes each change straight back to the "mask" preferences file through
 * Extensions. The voice button flips a local flag, saves it, relabels itself and plays the
 * matching clip as a preview. onResume passes this activity's layoutInflater to Extensions for
 * toast inflation.
 */
package com.brimelix.mask

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.brimelix.mask.databinding.ActivityMainBinding
import com.brimelix.mask.receiver.WifiService

class MainActivity : AppCompatActivity() {
    private lateinit var bind: ActivityMainBinding
    private val extensions = Extensions()
    companion object{
        // flip to true if serviceStared
        var serviceStared = false
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        serviceStared = false
        bind = ActivityMainBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // Start service if not started
        if(!serviceStared){
            // ContextCompat calls startForegroundService on API 26 and later and plain
            // startService before that. The platform then expects the service to call
            // startForeground promptly.
            ContextCompat.startForegroundService(this, Intent(this, WifiService::class.java))
            serviceStared = true
        }
        bind.stopServie.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // This button only previews the voice clip.
                extensions.playSound(this@MainActivity)
            }
        })
        //Read shared preferences
        var isW = extensions.readSharedPreference(this, "mask", "isWifi", 2) as Boolean
        var isL = extensions.readSharedPreference(this, "mask", "isLock", 2) as Boolean
        // Each read uses type code 2, so absent keys come back as false, and the as Boolean casts
        // depend on that.
        var isF = extensions.readSharedPreference(this, "mask", "isFemale", 2) as Boolean

        // Set switch state
        bind.switch1.isChecked = isW
        bind.switch2.isChecked = isL
        var result: String =if(isF)"Female"else "Male"
        bind.female.text = result

        // Save switch on change
        bind.switch1.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                // p1 is the new checked state, which is written at once with type code 2.
                extensions.sharedPreference(this@MainActivity,  "mask", "isWifi", p1, 2)
            }

        })

        // Save switch on change
        bind.switch2.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {

                extensions.sharedPreference(this@MainActivity,  "mask", "isLock", p1, 2)
            }

        })

        bind.apps.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                try {
                    // The market scheme opens an installed store app. If none can handle it, the
                    // ActivityNotFoundException path opens the web search page instead.
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:Example Apps")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:Example Apps")))
                }
            }

        })
        bind.female.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Save current state
                isF = !isF
                extensions.sharedPreference(this@MainActivity,  "mask", "isFemale", isF, 2)
                result = if(isF) "Female"  else "Male"
                bind.female.text = result
                extensions.playSound(this@MainActivity)
            }

        })

    }

    override fun onResume() {
        // Set again on every resume so that toasts inflate with the inflater of the foreground
        // activity.
        Extensions.inflater = layoutInflater

        super.onResume()
    }

}
