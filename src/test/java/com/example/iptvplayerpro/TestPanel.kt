/*
 * Serves a fake Xtream panel from MockWebServer and gives the Robolectric tests shared helpers for
 * running the main looper. dispatch records every request, tries respond first, then picks the
 * JSON body by the action query parameter. Tests change answers or respond before the activity
 * under test starts, call login so the app has a current profile pointing at url, and call close
 * afterwards. settle and settleUntil alternate between idling the main looper and short sleeps, so
 * OkHttp's background threads can deliver results whose callbacks are then posted to the main
 * thread.
 */
package com.example.iptvplayerpro

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.iptvplayerpro.models.Profile
import com.example.iptvplayerpro.utils.PrefManager
import com.example.iptvplayerpro.utils.StreamRepository
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.concurrent.TimeUnit

/** A local Xtream panel on loopback: player_api.php answers each action with the JSON set for it. */
class TestPanel : Dispatcher() {
    val server = MockWebServer()
    /**
     * Keyed by action. The empty key serves requests that carry no action, answered with the
     * account's user_info. Tests may replace any entry before the app asks for it.
     */
    val answers = mutableMapOf(
        "" to """{"user_info":{"auth":1,"status":"Active","exp_date":"1893456000","max_connections":"3","created_at":"1700000000"},"server_info":{}}""",
        "get_live_categories" to """[{"category_id":"1","category_name":"News","parent_id":0},{"category_id":"2","category_name":"Sport","parent_id":0}]""",
        "get_live_streams" to """[{"num":1,"name":"News One","stream_type":"live","stream_id":101,"category_id":"1"},{"num":2,"name":"News Two","stream_type":"live","stream_id":102,"category_id":"1"},{"num":3,"name":"Sport Arena","stream_type":"live","stream_id":201,"category_id":"2"}]""",
        "get_vod_categories" to """[{"category_id":"10","category_name":"Action","parent_id":0}]""",
        "get_vod_streams" to """[{"num":1,"name":"Film One","stream_type":"movie","stream_id":501,"category_id":"10","container_extension":"mp4"},{"num":2,"name":"Film Two","stream_type":"movie","stream_id":502,"category_id":"10","container_extension":"mkv"}]""",
        "get_series_categories" to """[{"category_id":"20","category_name":"Drama","parent_id":0}]""",
        "get_series" to """[{"num":1,"name":"Show One","series_id":701,"category_id":"20","cover":""}]""",
        "get_series_info" to """{"info":{"name":"Show One"},"episodes":{"1":[{"id":"9001","episode_num":1,"title":"Pilot","container_extension":"mp4","info":{}},{"id":"9002","episode_num":2,"title":"Second","container_extension":"mp4","info":{}}],"2":[{"id":"9003","episode_num":1,"title":"Return","container_extension":"mp4","info":{}}]}}""",
        "get_short_epg" to epg(),
        "get_simple_data_table" to epg()
    )
    /**
     * dispatch writes to this list from MockWebServer's thread while tests read it from their own,
     * so every access locks the list itself.
     */
    val requests = mutableListOf<RecordedRequest>()

    init {
        // The dispatcher is set before start, so no request ever reaches MockWebServer's default
        // queue-based dispatcher.
        server.dispatcher = this
        server.start()
    }

    /** The panel's address as the app stores it: no trailing '/'. */
    val url: String get() = server.url("/").toString().trimEnd('/')

    /** A test's own answer to a request (a slow one, an image), tried first; null gives the usual one. */
    var respond: (RecordedRequest) -> MockResponse? = { null }

    override fun dispatch(request: RecordedRequest): MockResponse {
        synchronized(requests) { requests.add(request) }
        // A non-null answer from respond wins over the answers map, so a test can delay or replace
        // any single request.
        respond(request)?.let { return it }
        // A request without an action, or with a null requestUrl, falls to the empty key. An
        // action missing from answers, such as get_vod_info with the defaults, gives 404.
        val action = request.requestUrl?.queryParameter("action") ?: ""
        val body = answers[action] ?: return MockResponse().setResponseCode(404)
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    }

    /**
     * Returns one entry per recorded request in arrival order, with the empty string for requests
     * without an action.
     */
    fun actions(): List<String> = synchronized(requests) { requests.map { it.requestUrl?.queryParameter("action") ?: "" } }

    /** Stores an Xtream profile for this panel as the current one. */
    fun login(name: String = "My Panel"): Profile {
        // The account fields repeat the default login answer (exp_date, max_connections,
        // created_at), so stored and fetched data agree.
        val profile = Profile(name = name, serverUrl = url, username = "user", password = "pass",
            accountStatus = "Active", expDateTimestamp = "1893456000", maxConnections = "3",
            lastRefreshDate = System.currentTimeMillis(), createdAtTimestamp = "1700000000", avatarId = 0)
        PrefManager.addProfile(profile)
        // The id is read after addProfile, so whatever id the stored profile carries becomes
        // current.
        PrefManager.currentProfileId = profile.id
        return profile
    }

    fun close() {
        server.shutdown()
        // The repository is cleared as well as the server, so cached data can't outlive the test.
        StreamRepository.clearAll()
    }

    companion object {
        private fun b64(s: String) = java.util.Base64.getEncoder().encodeToString(s.toByteArray())

        /** Two listings: one airing now, one after it (Base64 titles as panels send them). */
        fun epg(): String {
            // Times are in seconds. The first listing runs from half an hour ago to half an hour
            // ahead, the second for an hour after it. For example, now=10000 gives 8200–11800,
            // then 11800–15400.
            val now = System.currentTimeMillis() / 1000
            val s1 = now - 1800; val e1 = now + 1800; val e2 = e1 + 3600
            return """{"epg_listings":[{"id":"1","epg_id":"1","title":"${b64("Morning News")}","description":"${b64("Headlines")}","start_timestamp":"$s1","stop_timestamp":"$e1","now_playing":1},{"id":"2","epg_id":"1","title":"${b64("Evening Show")}","description":"${b64("Talk")}","start_timestamp":"$e1","stop_timestamp":"$e2","now_playing":0}]}"""
        }
    }
}

/** Lets posted work and background requests finish, running the main looper in between. */
fun settle(millis: Long = 1500) {
    // Always runs for the whole span, even when nothing is pending. idleFor then advances the
    // looper clock by 2 s, so work posted with a delay inside that span also runs.
    val end = System.currentTimeMillis() + millis
    do {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
}

/** Waits until [done] holds, running the main looper, for at most [millis]. */
fun settleUntil(millis: Long = 5000, done: () -> Boolean): Boolean {
    // Checks done() after each idle. At the deadline it returns one last check, so a condition
    // reached during the final sleep still counts.
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}

/** Starts the activity of [intent] and, while it hands on to another screen, follows it. */
fun followRouting(intent: Intent, maxHops: Int = 6): Activity {
    // The initial activity plus at most maxHops more are built. Each hop first settles for 2 s,
    // and the loop stops early once the current activity started nothing.
    var current: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    repeat(maxHops) {
        settle(2000)
        val next = shadowOf(current).nextStartedActivity ?: return current
        current = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
    }
    return current
}

/** The texts of the visible TextViews (buttons included) on the activity's screen. */
fun screenTexts(activity: Activity): List<String> {
    val out = mutableListOf<String>()
    fun walk(v: View) {
        // An invisible parent hides its whole subtree, so the walk stops there.
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && !v.text.isNullOrBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(activity.window.decorView)
    return out
}
