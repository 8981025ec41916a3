/*
 * Inflates the activity_main layout and keeps typed references to its LinearLayout root and five
 * child views, each looked up once by id, so the activity needs no findViewById calls of its own.
 */
package com.brimelix.mask.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch

import com.brimelix.mask.R

/**
 * View binding of layout activity_main, as Android's view binding makes it; no Gradle plugin runs
 * here to generate it.
 */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val switch1: Switch,
    val switch2: Switch,
    val female: Button,
    val stopServie: Button,
    val apps: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // With a null parent and attachToRoot false the root comes back detached, so the
            // caller must attach it, for example with setContentView; the cast throws if the
            // layout's top view is not a LinearLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return ActivityMainBinding(root, root.findViewById(R.id.switch1), root.findViewById(R.id.switch2),
                root.findViewById(R.id.female), root.findViewById(R.id.stopServie), root.findViewById(R.id.apps))
        }
    }
}
