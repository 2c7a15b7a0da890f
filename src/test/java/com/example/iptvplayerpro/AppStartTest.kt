package com.example.iptvplayerpro

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: the launcher activity named by the manifest, on this install, followed through
 * its routing. Run alone (see README) it prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun start(): android.app.Activity {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = followRouting(launcher)
        println("Screen: ${screen.javaClass.name}")
        screenTexts(screen).forEach { println("  $it") }
        return screen
    }

    @Test
    fun freshInstallLandsOnLanguageSelection() {
        assertEquals(LanguageSelectionActivity::class.java, start().javaClass)
    }
}
