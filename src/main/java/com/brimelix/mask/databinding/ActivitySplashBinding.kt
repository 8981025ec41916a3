/*
 * Inflates activity_splash and keeps its LinearLayout root and the continue button, looked up by
 * id.
 */
package com.brimelix.mask.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout

import com.brimelix.mask.R

/**
 * View binding of layout activity_splash, as Android's view binding makes it; no Gradle plugin
 * runs here to generate it.
 */
class ActivitySplashBinding private constructor(val root: LinearLayout, val buttonContinue: Button) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySplashBinding {
            // The root comes back detached because there is no parent, and the cast throws if the
            // layout's top view is not a LinearLayout.
            val root = inflater.inflate(R.layout.activity_splash, null, false) as LinearLayout
            return ActivitySplashBinding(root, root.findViewById(R.id.buttonContinue))
        }
    }
}
