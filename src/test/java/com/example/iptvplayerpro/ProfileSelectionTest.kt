/*
 * Runs ProfileSelectionActivity over two profiles that setUp adds to PrefManager. It clicks views
 * inside RecyclerView rows after forcing a layout, because rows do not exist until the list is
 * measured and laid out. The tests cover selection with the auto-login box, the edit dialog's
 * checks and saving, and deletion moving the current profile and finally falling back to
 * LoginActivity. A further test covers legacy single-account keys across repeated PrefManager.init
 * calls. tearDown deletes the device's Firestore document, because choosing a profile writes it
 * there.
 */
package com.example.iptvplayerpro

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PrefManager
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** ProfileSelectionActivity with two stored profiles, as SplashActivity and DeviceTypeActivity start it. */
@RunWith(RobolectricTestRunner::class)
class ProfileSelectionTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var first: Profile
    private lateinit var second: Profile

    /**
     * Each profile gets a server URL unique to its name and a password equal to its username.
     */
    private fun profile(name: String, user: String) = Profile(name = name, serverUrl = "http://127.0.0.1:9/$name",
        username = user, password = user, accountStatus = "Active", expDateTimestamp = "0", maxConnections = "1",
        lastRefreshDate = System.currentTimeMillis(), createdAtTimestamp = "0")

    @Before
    fun setUp() {
        first = profile("First", "u1").also { PrefManager.addProfile(it) }
        second = profile("Second", "u2").also { PrefManager.addProfile(it) }
    }

    @After
    fun tearDown() {
        // The screen pushes the chosen profile into the device's document: the next test's start would import it.
        FirebaseFirestore.getInstance().collection("devices").document(ActivationManager.getDeviceId()).delete()
    }

    private fun open(): ProfileSelectionActivity = Robolectric.buildActivity(ProfileSelectionActivity::class.java,
        Intent(app, ProfileSelectionActivity::class.java)).setup().get()

    /** Clicks the view [id] in the row of the profile at [position]. */
    private fun ProfileSelectionActivity.clickRow(position: Int, id: Int) {
        // Without this layout, findViewHolderForAdapterPosition returns null for every position
        // and the !! throws.
        layOut(this)
        findViewById<RecyclerView>(R.id.rvProfiles).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<android.view.View>(id).performClick()
    }

    private fun layOut(activity: ProfileSelectionActivity) {
        // Idling the main looper first lets posted adapter updates land before the list is laid
        // out.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<RecyclerView>(R.id.rvProfiles).apply { measure(0, 0); layout(0, 0, 1000, 1000) }
    }

    /**
     * Only the known profile names are kept from the screen texts, in screen order.
     */
    private fun names(activity: ProfileSelectionActivity) = layOut(activity).let { screenTexts(activity) }.filter { it in listOf("First", "Second", "Renamed") }

    @Test
    fun selectingProfileOpensDashboardAndRemembersAutoLoginOnlyWhenChecked() {
        // With auto-login preset to the first profile, the box starts checked.
        PrefManager.autoLoginProfileId = first.id
        val screen = open()
        val box = screen.findViewById<CheckBox>(R.id.cbAutoLogin)
        assertTrue(box.isChecked)
        // Unchecking the box and then choosing the second profile must make that profile current
        // and clear auto-login to null.
        box.performClick()
        screen.clickRow(1, R.id.ivIcon)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
        assertEquals(second.id to null, PrefManager.currentProfileId to PrefManager.autoLoginProfileId)

        val again = open()
        // The new screen starts with the box unchecked, because auto-login is now null. Checking
        // it and choosing the first profile stores that profile as both current and auto-login.
        again.findViewById<CheckBox>(R.id.cbAutoLogin).performClick()
        again.clickRow(0, R.id.ivIcon)
        assertEquals(first.id to first.id, PrefManager.currentProfileId to PrefManager.autoLoginProfileId)
    }

    @Test
    fun editDialogRefusesIncompleteInputAndSavesChanges() {
        val screen = open()
        screen.clickRow(0, R.id.ivEditProfile)
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.etProfileName)
        val pass = dialog.findViewById<EditText>(R.id.etPassword)
        assertEquals("First", name.text.toString())

        // A name of only a space is refused just like an empty one.
        name.setText(" ")
        dialog.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.error_name_url_required), ShadowToast.getTextOfLatestToast())
        name.setText("Renamed")
        // An Xtream profile with an empty password is refused, and the dialog stays open.
        pass.setText("")
        dialog.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.error_xtream_credentials), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        pass.setText("newpass")
        // Choosing the third avatar view saves avatarId 3.
        dialog.findViewById<android.view.View>(R.id.ivAvatar3).performClick()
        dialog.findViewById<android.view.View>(R.id.btnSave).performClick()
        assertEquals(screen.getString(R.string.profile_updated), ShadowToast.getTextOfLatestToast())
        val saved = PrefManager.getProfiles().first { it.id == first.id }
        assertEquals(listOf("Renamed", "newpass", 3), listOf(saved.name, saved.password, saved.avatarId))
        // After saving, the list on screen shows the new name in the same position.
        assertEquals(listOf("Renamed", "Second"), names(screen))
    }

    @Test
    fun deletingProfilesMovesCurrentAndEmptyListReturnsToLogin() {
        PrefManager.currentProfileId = first.id
        val screen = open()
        fun deleteRow() {
            screen.clickRow(0, R.id.ivDeleteProfile)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen.getString(R.string.profile_deleted), ShadowToast.getTextOfLatestToast())
        }
        deleteRow()
        assertEquals(listOf(second.id), PrefManager.getProfiles().map { it.id })
        // Deleting the current profile makes the remaining one current.
        assertEquals(second.id, PrefManager.currentProfileId)
        assertEquals(listOf("Second"), names(screen))

        deleteRow()
        assertTrue(PrefManager.getProfiles().isEmpty())
        // Removing the last profile clears the current id and sends the user to LoginActivity.
        assertNull(PrefManager.currentProfileId)
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun deletedLegacyProfileStaysDeletedAfterRestart() {
        // An install still holding an older version's single account, with no profile list yet.
        val prefs = app.getSharedPreferences("IPTVPlayerProPrefs", 0)
        // The file is cleared and then given only the old-style username and password keys, which
        // init must turn into one profile.
        prefs.edit().clear().putString("username", "old").putString("password", "pw").commit()
        PrefManager.init(app)
        PrefManager.deleteProfile(PrefManager.getProfiles().single { it.username == "old" }.id)
        // A second init must not recreate the deleted profile from those legacy keys.
        PrefManager.init(app)
        assertTrue(PrefManager.getProfiles().isEmpty())

        // One that migrated under an older version, which left the account beside the profile list.
        prefs.edit().putString("username", "old").putString("password", "pw").commit()
        PrefManager.init(app)
        prefs.edit().putString("username", "old").putString("password", "pw").commit()
        // The keys are written again before a second init. After it there must still be exactly
        // one matching profile, as single requires, and none after deletion and another init.
        PrefManager.init(app)
        PrefManager.deleteProfile(PrefManager.getProfiles().single { it.username == "old" }.id)
        PrefManager.init(app)
        assertTrue(PrefManager.getProfiles().isEmpty())
    }
}
