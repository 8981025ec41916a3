/*
 * Sends the first launch through a continue button and later launches straight to MainActivity.
 * isFirst reads as false until that button is pressed. The press stores isFirst and sets isWifi,
 * isLock and isFemale to true before opening MainActivity.
 */
package com.brimelix.mask

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.brimelix.mask.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {
    private lateinit var bind: ActivitySplashBinding
    private val extensions = Extensions()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bind = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(bind.root)

        // Set here as well so that a toast can inflate even before MainActivity resumes.
        Extensions.inflater = layoutInflater
        if(extensions.readSharedPreference(this, "mask", "isFirst", 2) == false){
            bind.buttonContinue.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    val intent = Intent(this@SplashActivity, MainActivity::class.java)
                    startActivity(intent)
                    extensions.sharedPreference(this@SplashActivity,  "mask", "isFirst", true, 2)
                    extensions.sharedPreference(this@SplashActivity,  "mask", "isWifi", true, 2)
                    extensions.sharedPreference(this@SplashActivity,  "mask", "isLock", true, 2)
                    extensions.sharedPreference(this@SplashActivity,  "mask", "isFemale", true, 2)
                    // Calling finish removes the splash from the back stack, so Back from
                    // MainActivity leaves the app instead of coming back here.
                    finish()
                }

        })
        }else{
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

    }
}
