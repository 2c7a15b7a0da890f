/*
 * Drives NetworkDiagnosticActivity against the logged-in TestPanel. Each test clicks the run
 * button, waits until the button's label has become the upper-cased speed-test title, and then
 * reads the result views. With the panel up, ping and jitter must show whole milliseconds, and
 * exactly five HEAD requests must reach it. With the panel shut down first, both must show dashes.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The diagnostic pings the current profile's server (the panel on loopback). The public-IP lookup
 * and the speed test reach outside hosts: whatever they answer, or if they fail, the run goes on.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkDiagnosticTest {
    private lateinit var panel: TestPanel

    @Before
    fun setUp() {
        panel = TestPanel()
        // Logging in before every test gives the diagnostic a current profile whose server is this
        // panel.
        panel.login()
    }

    @After
    fun tearDown() = panel.close()

    private fun run(): NetworkDiagnosticActivity {
        val a = Robolectric.buildActivity(NetworkDiagnosticActivity::class.java, Intent()).setup().get()
        a.findViewById<View>(R.id.btnRunDiag).performClick()
        // The end of a run is detected only by the button text, which must equal the speed-test
        // title in upper case. Changing that label or that string makes every test here fail on
        // the "run ends" assertion.
        val done = a.getString(R.string.speed_test_title).uppercase()
        assertTrue("run ends", settleUntil(60_000) { a.findViewById<TextView>(R.id.btnRunDiag).text == done })
        return a
    }

    private fun text(a: NetworkDiagnosticActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @Test
    fun pingAndJitterToTheServerAreShown() {
        val a = run()
        assertTrue(text(a, R.id.tvPing), Regex("\\d+ ms").matches(text(a, R.id.tvPing)))
        assertTrue(text(a, R.id.tvJitter), Regex("\\d+ ms").matches(text(a, R.id.tvJitter)))
        // The request list is read under its own lock, because the panel appends to it from its
        // server thread while the test reads.
        val heads = synchronized(panel.requests) { panel.requests.count { it.method == "HEAD" } }
        // The count must be exactly five, so any change to how many HEAD pings the diagnostic
        // sends fails this test.
        assertEquals(5, heads)
        // The outside steps ended one way or another: an address (or "Inconnue") and a rating.
        assertNotEquals("...", text(a, R.id.tvIpAddress))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llResultContainer).visibility)
    }

    @Test
    fun serverDownShowsDashes() {
        // The server is shut down before the run, so every ping fails and both fields must hold
        // two dashes instead of a millisecond value.
        panel.server.shutdown()
        val a = run()
        assertEquals("--", text(a, R.id.tvPing))
        assertEquals("--", text(a, R.id.tvJitter))
    }
}
