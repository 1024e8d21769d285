package com.miravik.app

import com.miravik.app.ui.auth.LoginActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The README's start: launches the launcher, as a device would, and prints what its screen shows. */
@RunWith(RobolectricTestRunner::class)
class LaunchExample {
    @Test
    fun start() {
        // setup runs the screen through resume, as it would be shown on a device.
        val activity = launch<LoginActivity>()
        // Empty fields print their hints.
        println("${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")
    }
}
