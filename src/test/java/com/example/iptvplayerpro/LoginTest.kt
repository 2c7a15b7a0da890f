/*
 * Exercises LoginActivity's manual form for Xtream and M3U logins, and M3uParser directly. Each
 * test makes a server only when it needs one: a TestPanel for Xtream answers, or a MockWebServer
 * that serves a fixed M3U body. tearDown shuts both down and deletes the Firestore device
 * document. submit clicks the type button before it fills the fields, so the right form is active,
 * then clicks login. Results are read from toasts, the status box, PrefManager profiles and the
 * next started activity. Some tests then open CategoryListActivity or MainActivity to check that
 * the saved profile drives them.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.example.iptvplayerpro.utils.ActivationManager
import com.example.iptvplayerpro.utils.M3uParser
import com.example.iptvplayerpro.utils.PrefManager
import com.google.firebase.firestore.FirebaseFirestore
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

/** LoginActivity on a fresh install (no profile yet), as ProfileSelectionActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Null until a test needs it; the safe calls in tearDown skip any server that was never made.
     */
    private var panel: TestPanel? = null
    private var m3uServer: MockWebServer? = null

    @After
    fun tearDown() {
        panel?.close()
        m3uServer?.shutdown()
        // LoginActivity pushes the new profile into the device's document: the next test's start would import it.
        FirebaseFirestore.getInstance().collection("devices").document(ActivationManager.getDeviceId()).delete()
    }

    /**
     * Every request gets the same body whatever its path, so "/list.m3u" only makes the link look
     * like a list file.
     */
    private fun serveM3u(body: String): String {
        m3uServer = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(body)
            }
            start()
        }
        // The URL holds the server's port, which changes from run to run, so tests compare
        // profiles against this value and not a literal.
        return m3uServer!!.url("/list.m3u").toString()
    }

    private fun open(): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()

    /** Fills the manual form for the chosen type (R.id.rbXtream or R.id.rbM3u) and clicks login. */
    private fun LoginActivity.submit(type: Int, url: String, user: String = "", pass: String = "", name: String = "") {
        // All four fields are set on every call, including those the M3U form may not read, and
        // the profile name always goes into etNameXtream.
        findViewById<android.view.View>(type).performClick()
        findViewById<EditText>(R.id.etNameXtream).setText(name)
        findViewById<EditText>(R.id.etServerUrl).setText(url)
        findViewById<EditText>(R.id.etUsername).setText(user)
        findViewById<EditText>(R.id.etPassword).setText(pass)
        findViewById<android.view.View>(R.id.btnLogin).performClick()
    }

    @Test
    fun refusesEmptyUrlMissingCredentialsAndPanelRefusal() {
        val login = open()
        // An empty URL is refused with credentials present, so this check does not depend on them.
        login.submit(R.id.rbXtream, "", "user", "pass")
        assertEquals(login.getString(R.string.error_empty_url), ShadowToast.getTextOfLatestToast())
        // A non-empty URL with an empty password is refused before any network call.
        login.submit(R.id.rbXtream, "panel.example", "user", "")
        assertEquals(login.getString(R.string.error_credentials_required), ShadowToast.getTextOfLatestToast())

        // The key "" answers the call that has no action, the login check; auth 0 makes the panel
        // refuse.
        panel = TestPanel().apply { answers[""] = """{"user_info":{"auth":0}}""" }
        login.submit(R.id.rbXtream, panel!!.url, "user", "wrong")
        assertTrue(settleUntil { ShadowToast.getTextOfLatestToast() == login.getString(R.string.invalid_credentials) })
        // A refused login saves no profile and stays on the login screen.
        assertTrue(PrefManager.getProfiles().isEmpty())
        assertEquals(null, shadowOf(login).nextStartedActivity)
    }

    @Test
    fun demoAccountOpensBuiltInCatalogue() {
        val login = open()
        // demo/demo with an empty URL takes the built-in catalogue path, with no server involved.
        login.submit(R.id.rbXtream, "", "demo", "demo")
        settle()
        assertEquals(ProfileSelectionActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val profile = PrefManager.getCurrentProfile()!!
        assertEquals("Demo Store" to "demo", profile.name to profile.username)

        // The dashboard's live card opens the categories, which come from the demo catalogue.
        val categories = Robolectric.buildActivity(CategoryListActivity::class.java,
            Intent(app, CategoryListActivity::class.java).putExtra("CONTENT_TYPE", "live")).setup().get()
        // No server exists in this test, so this category can only come from the demo catalogue.
        assertTrue(settleUntil { screenTexts(categories).contains("Chaînes Open Source HD") })
    }

    @Test
    fun m3uUrlIsSavedAsProfile() {
        val url = serveM3u("#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1/one.ts\n")
        val login = open()
        login.submit(R.id.rbM3u, url, name = "Home list")
        // The status box shows the success text right after the click, before anything settles.
        assertEquals(login.getString(R.string.m3u_added_success), login.findViewById<TextView>(R.id.tvLoginStatusBox).text)
        settle()
        val profile = PrefManager.getProfiles().single()
        // An M3U profile keeps the list link as serverUrl, with a blank username and password.
        assertEquals(listOf("Home list", url, "", ""), listOf(profile.name, profile.serverUrl, profile.username, profile.password))
        assertEquals(ProfileSelectionActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The saved list is the one the live categories are read from.
        val categories = Robolectric.buildActivity(CategoryListActivity::class.java,
            Intent(app, CategoryListActivity::class.java).putExtra("CONTENT_TYPE", "live")).setup().get()
        assertTrue(settleUntil { screenTexts(categories).contains("News") })
    }

    @Test
    fun xtreamLoginStoresProfileThatDashboardShows() {
        panel = TestPanel()
        val login = open()
        login.submit(R.id.rbXtream, panel!!.url, "user", "pass", "Living room")
        assertTrue(settleUntil { PrefManager.getProfiles().isNotEmpty() })
        settle()
        assertEquals(ProfileSelectionActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        val profile = PrefManager.getProfiles().single()
        assertEquals(listOf("Living room", panel!!.url, "user", "pass"), listOf(profile.name, profile.serverUrl, profile.username, profile.password))

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()
        settle()
        assertEquals("Living room", main.findViewById<TextView>(R.id.tvWelcome).text.toString())
        assertEquals(main.getString(R.string.active), main.findViewById<TextView>(R.id.tvAccountStatus).text.toString())
        // The expected text is the Date of that seconds value times 1000, formatted as "dd MMMM
        // yyyy" in the default locale.
        assertEquals(SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(Date(1893456000L * 1000)),
            main.findViewById<TextView>(R.id.tvExpDate).text.toString())
        // The connection count is shown through screens_format.
        assertEquals(main.getString(R.string.screens_format, "3"), main.findViewById<TextView>(R.id.tvMaxConn).text.toString())
    }

    @Test
    fun m3uGetPhpLinkLogsInAsXtream() {
        panel = TestPanel()
        val login = open()
        // A get.php link carrying username and password is recognised as an Xtream panel.
        login.submit(R.id.rbM3u, "${panel!!.url}/get.php?username=user&password=pass&type=m3u_plus")
        assertTrue(settleUntil { PrefManager.getProfiles().isNotEmpty() })
        val profile = PrefManager.getProfiles().single()
        // Only the base URL is kept as the server, and the credentials are taken from the query.
        assertEquals(listOf(panel!!.url, "user", "pass", "Active"),
            listOf(profile.serverUrl, profile.username, profile.password, profile.accountStatus))
        // The action "" shows that the login check reached the panel.
        assertTrue(panel!!.actions().contains(""))
    }

    @Test
    fun m3uPlaylistKeepsEachEntrysUrlGroupAndType() {
        val url = serveM3u("#EXTM3U\n" +
            "#EXTINF:-1 tvg-chno=\"7\" group-title=\"News\",News One\nhttp://127.0.0.1:1/live/one.ts\n" +
            "#EXTINF:-1 group-title=\"Films\",Film A\nhttp://127.0.0.1:1/movie/a.mkv\n" +
            "#EXTINF:-1,No Group\nhttp://127.0.0.1:1/live/two.m3u8\n" +
            "http://127.0.0.1:1/orphan.ts\n")
        // parse is a suspend function, so runBlocking calls it outside any activity.
        val parsed = runBlocking { M3uParser.parse(url) }
        val groups = parsed.categories.associate { it.categoryId to it.categoryName }
        // Expect three streams because the bare URL with no EXTINF line is dropped; a "/movie/"
        // path gives type movie, tvg-chno 7 becomes stream id 7, and a missing group-title falls
        // under Uncategorized.
        assertEquals(listOf(
            listOf("News One", "http://127.0.0.1:1/live/one.ts", "News", "live", 7),
            listOf("Film A", "http://127.0.0.1:1/movie/a.mkv", "Films", "movie", 2),
            listOf("No Group", "http://127.0.0.1:1/live/two.m3u8", "Uncategorized", "live", 2)),
            parsed.streams.map { listOf(it.name, it.directUrl, groups[it.categoryId], it.streamType, it.streamId) })
    }
}
