/*
 * Checks that fields written into the device's Firestore document become stored profiles, each
 * announced by exactly one local broadcast. The receiver, registered when the test instance is
 * built and removed in tearDown, records the action of every synced or failed broadcast in synced,
 * so its size counts finished imports. portalWrites merges fields into the document. tearDown
 * deletes the document so the next test's app start finds nothing to import.
 */
package com.example.iptvplayerpro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.PlaylistSyncManager
import com.example.iptvplayerpro.utils.PrefManager
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The web portal's part is played by writing into devices/{deviceId} of the Firestore stand-in; the
 * app (started by the test runner) listens to that document from App.onCreate.
 */
@RunWith(RobolectricTestRunner::class)
class PlaylistSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    private val panel = TestPanel()
    private val device = FirebaseFirestore.getInstance().collection("devices").document(ActivationManager.getDeviceId())
    private val synced = mutableListOf<String>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) { synced.add(intent!!.action!!) }
    }

    init {
        // Registration happens in init, before any test body writes, so no broadcast sent during a
        // test is missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, IntentFilter().apply {
            addAction(PlaylistSyncManager.ACTION_PROFILE_SYNCED); addAction(PlaylistSyncManager.ACTION_PROFILE_SYNC_FAILED)
        })
    }

    @After
    fun tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver)
        panel.close()
        device.delete()
    }

    /**
     * With SetOptions.merge, fields that are not named keep their old values. So the M3U write in
     * the first test still leaves serverUrl and the credentials in the document, yet the imported
     * profile must carry the playlist URL and empty credentials.
     */
    private fun portalWrites(vararg fields: Pair<String, Any>) = device.set(mapOf(*fields), SetOptions.merge())

    @Test
    fun portalPlaylistsAreImportedAsProfiles() {
        portalWrites("serverUrl" to panel.url, "username" to "user", "password" to "pass", "name" to "Portal panel")
        assertTrue(settleUntil { synced.size == 1 })
        val xtream = PrefManager.getCurrentProfile()!!
        // Status, expiry and connection limit are not in the written document; they come from the
        // panel's login answer.
        assertEquals(listOf("Portal panel", panel.url, "user", "pass", "Active", "1893456000", "3"),
            listOf(xtream.name, xtream.serverUrl, xtream.username, xtream.password, xtream.accountStatus, xtream.expDateTimestamp, xtream.maxConnections))

        val m3u = "http://127.0.0.1:9/list.m3u"
        portalWrites("playlistUrl" to m3u, "playlistType" to "M3U", "name" to "Portal list")
        assertTrue(settleUntil { synced.size == 2 })
        val list = PrefManager.getCurrentProfile()!!
        assertEquals(listOf("Portal list", m3u, "", ""), listOf(list.name, list.serverUrl, list.username, list.password))
        // Both writes must end in a synced broadcast, with no failure broadcast.
        assertEquals(listOf(PlaylistSyncManager.ACTION_PROFILE_SYNCED, PlaylistSyncManager.ACTION_PROFILE_SYNCED), synced)
    }

    @Test
    fun unnamedXtreamDocumentImportsOnce() {
        portalWrites("serverUrl" to panel.url, "username" to "user", "password" to "pass")
        assertTrue(settleUntil { synced.isNotEmpty() })
        // A write that changes only updatedAt must not trigger a second import.
        portalWrites("updatedAt" to Timestamp.now())
        settle()
        // Without a name field, the profile is named after the username. There must still be a
        // single profile, a single panel request with an empty action, and a single broadcast.
        assertEquals("user", PrefManager.getProfiles().single().name)
        assertEquals(1, panel.actions().count { it == "" })
        assertEquals(listOf(PlaylistSyncManager.ACTION_PROFILE_SYNCED), synced)
    }

    @Test
    fun playlistAlreadyInDocumentAtStartImportsOnce() {
        // A reinstall on a device the portal already holds a playlist for: the sync starts on a
        // document that has it (init also runs after the device id is changed on the login screen).
        portalWrites("serverUrl" to panel.url, "username" to "user", "password" to "pass", "name" to "Portal panel")
        // init runs again on a document that already holds the playlist, while the app's own
        // listener is also attached. After settling, exactly one profile may exist.
        PlaylistSyncManager.init(app)
        assertTrue(settleUntil { synced.isNotEmpty() })
        settle()
        assertEquals(listOf("Portal panel"), PrefManager.getProfiles().map { it.name })
    }

    @Test
    fun settingsShowsSyncAndCloses() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent(app, SettingsActivity::class.java)).setup().get()
        portalWrites("playlistUrl" to "http://127.0.0.1:9/list.m3u", "playlistType" to "M3U", "name" to "Portal list")
        // Settings closes itself when a sync arrives and shows the playlist_synced toast.
        assertTrue(settleUntil { settings.isFinishing })
        assertEquals(settings.getString(R.string.playlist_synced), ShadowToast.getTextOfLatestToast())
    }
}
