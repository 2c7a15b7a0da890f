/*
 * Drives ActivationActivity against the Firestore "devices" collection, opening it with a plain
 * intent as the splash screen does. Every device id a test may write under is recorded in written,
 * and tearDown deletes those documents so records do not carry from one test to the next. Checks
 * are made after settling, because the screen's Firestore work completes asynchronously.
 */
package com.example.iptvplayerpro

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.example.iptvplayerpro.utils.ActivationManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The activation screen, opened as SplashActivity opens it, with Firestore played by the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val devices = FirebaseFirestore.getInstance().collection("devices")
    /**
     * Ids whose device documents a test may have created.
     */
    private val written = mutableListOf<String>()

    private fun open(): ActivationActivity {
        // Recorded before the screen opens, since refreshing can register the device under this
        // id.
        written += ActivationManager.getDeviceId()
        val screen = Robolectric.buildActivity(ActivationActivity::class.java, Intent(app, ActivationActivity::class.java)).setup().get()
        settle()
        return screen
    }

    private fun status(screen: ActivationActivity) = screen.findViewById<TextView>(R.id.tvActivationStatusBox).text.toString()

    @After
    fun tearDown() {
        // Settles first, then deletes every document recorded.
        settle(300)
        written.forEach { devices.document(it).delete() }
    }

    @Test
    fun showsDeviceIdPinAndTrialDaysLeft() {
        // Puts the first launch 3 days and 1 hour in the past; the subtitle must then report 7
        // days left.
        ActivationManager.setFirstLaunchTime(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L - 3600 * 1000L)
        val screen = open()
        val texts = screenTexts(screen)
        assertTrue(texts.contains(ActivationManager.getDeviceId()))
        assertTrue(texts.contains(screen.getString(R.string.device_pin_label, ActivationManager.getDevicePin())))
        assertTrue(screen.findViewById<TextView>(R.id.tvSubtitle).text.contains(screen.getString(R.string.trial_days_remaining, 7)))

        screen.findViewById<View>(R.id.btnContinueTrial).performClick()
        // Continuing the trial leads to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun refreshOnNewDeviceRegistersItUnpaid() {
        val screen = open()
        // Refreshing for a device with no document must create one: unpaid, not activated,
        // carrying the device PIN.
        screen.findViewById<View>(R.id.btnRefreshStatus).performClick()
        settle()
        var doc: DocumentSnapshot? = null
        // The read is asynchronous; settleUntil waits for the listener to fill doc.
        devices.document(ActivationManager.getDeviceId()).get().addOnSuccessListener { doc = it }
        settleUntil { doc != null }
        assertTrue(doc!!.exists())
        assertEquals(false, doc!!.getBoolean("isPaid"))
        assertEquals(false, doc!!.getBoolean("isActivated"))
        assertEquals(ActivationManager.getDevicePin(), doc!!.getString("devicePin"))
        assertEquals(screen.getString(R.string.payment_not_validated), status(screen))
    }

    @Test
    fun editedDeviceIdMustBeAMacAddress() {
        val screen = open()
        val original = ActivationManager.getDeviceId()
        // Opens the edit dialog by clicking the shown id, finds its EditText by a depth-first
        // search of the dialog's views, and confirms.
        fun enter(value: String) {
            screen.findViewById<View>(R.id.tvDeviceId).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
            edit(dialog.window!!.decorView)!!.setText(value)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            settle(300)
        }
        // Both a too-short value and the all-zero address are rejected; the status shows the
        // rejection and the stored id stays the same.
        for (invalid in listOf("12345", "00:00:00:00:00:00")) {
            enter(invalid)
            assertEquals(screen.getString(R.string.device_id_must_be_6_digits), status(screen))
            assertEquals(original, ActivationManager.getDeviceId())
        }

        // Recorded before entering it, so tearDown deletes the document registered under the new
        // id.
        written += "AA:BB:CC:DD:EE:FF"
        // Lower-case, dash-separated input must be stored and shown in upper case with colons.
        enter("aa-bb-cc-dd-ee-ff")
        assertEquals("AA:BB:CC:DD:EE:FF", ActivationManager.getDeviceId())
        assertEquals("AA:BB:CC:DD:EE:FF", screen.findViewById<TextView>(R.id.tvDeviceId).text.toString())
    }
}
