/*
 * Exercises PlayerActivity against the panel and reads playback state out of its private
 * mediaPlayer field by reflection. playing() yields the media URI only while the player reports
 * that it is playing, so each wait compares it with the URL the panel serves for a stream id.
 * setUp replaces the panel's dispatcher so that get_live_streams returns only the requested
 * category, which the zapping list and the search tests depend on; every other request falls
 * through to panel.dispatch. The tests cover the list-to-player intent, voice and text search,
 * episode playlists, live controls, and the decoder settings chosen in SettingsActivity.
 */
package com.example.iptvplayerpro

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.iptvplayerpro.utils.FavoritesManager
import com.example.iptvplayerpro.utils.PrefManager
import com.google.android.material.switchmaterial.SwitchMaterial
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.videolan.libvlc.MediaPlayer

/** PlayerActivity: live playback and zapping, voice search, episode playlists, controls. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The panel is built with the test instance, logged into in setUp and closed in tearDown, so
     * each test gets a fresh server.
     */
    private val panel = TestPanel()

    @Before
    fun setUp() {
        panel.login()
        // A real panel answers get_live_streams with the asked category only.
        panel.server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // If either query parameter is missing, or the action is not get_live_streams, the
                // panel's normal answer is returned unchanged.
                val cat = request.requestUrl?.queryParameter("category_id")
                val action = request.requestUrl?.queryParameter("action")
                if (action != "get_live_streams" || cat == null) return panel.dispatch(request)
                // The full list is taken from panel.answers for that action, and only objects
                // whose category_id string equals the requested one are kept. For example,
                // category "1" keeps News One and News Two but drops Sport Arena.
                val all = com.google.gson.JsonParser.parseString(panel.answers[action]).asJsonArray
                val body = com.google.gson.JsonArray().apply { all.filter { it.asJsonObject["category_id"].asString == cat }.forEach { add(it) } }
                return MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
            }
        }
    }

    @After
    fun tearDown() = panel.close()

    private fun player(a: PlayerActivity) =
        PlayerActivity::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }.get(a) as MediaPlayer

    /**
     * This returns null while the player is paused or stopped, so a wait on playing(a) == url
     * requires both the right media and running playback.
     */
    private fun playing(a: PlayerActivity): String? = player(a).takeIf { it.isPlaying }?.media?.uri?.toString()

    /**
     * This is the panel's live URL for an id; for example, live(101) ends in
     * /live/user/pass/101.ts.
     */
    private fun live(id: Int) = "${panel.url}/live/user/pass/$id.ts"

    /**
     * Only rows currently attached to the RecyclerView are searched. It returns the card root so
     * performClick reaches the row's listener, or null when no attached row shows that name.
     */
    private fun row(rv: RecyclerView, name: String): View? {
        for (i in 0 until rv.childCount) {
            // The cast assumes every child is bound by StreamAdapter.ViewHolder.
            val vh = rv.getChildViewHolder(rv.getChildAt(i)) as StreamAdapter.ViewHolder
            if (vh.tvStreamName.text.toString() == name) return vh.cardRoot
        }
        return null
    }

    private fun open(intent: Intent): PlayerActivity =
        Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()

    @Test
    fun liveChannelFromListPlaysAndZapsToAnother() {
        // The intent StreamListActivity sends for a click on "News One" in the News category.
        val list = Robolectric.buildActivity(StreamListActivity::class.java, Intent(app, StreamListActivity::class.java)
            .putExtra("CONTENT_TYPE", "live").putExtra("CATEGORY_ID", "1").putExtra("CATEGORY_NAME", "News")).setup().get()
        val rvStreams = list.findViewById<RecyclerView>(R.id.rvStreams)
        assertTrue(settleUntil(15_000) { row(rvStreams, "News One") != null })
        row(rvStreams, "News One")!!.performClick()
        // The player is opened with the exact intent the list started, so the extras
        // StreamListActivity puts in are what is being tested.
        val sent = shadowOf(list).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, sent.component?.className)

        val a = open(sent)
        assertTrue(settleUntil(15_000) { playing(a) == live(101) })
        // For live content, the stream id, URL, name, category and type are all stored as the last
        // played channel.
        assertEquals(101, PrefManager.lastPlayedStreamId)
        assertEquals(live(101), PrefManager.lastPlayedStreamUrl)
        assertEquals("News One", PrefManager.lastPlayedStreamName)
        assertEquals("1", PrefManager.lastPlayedCategoryId)
        assertEquals("live", PrefManager.lastPlayedContentType)

        // The zapping list holds the category's channels; a click on another one plays it.
        val rv = a.findViewById<RecyclerView>(R.id.rvZappingStreams)
        assertTrue(settleUntil(15_000) { row(rv, "News Two") != null })
        // Sport Arena is in category 2, so its absence shows the zapping list was loaded through
        // the category-filtered answer.
        assertNull(row(rv, "Sport Arena"))
        row(rv, "News Two")!!.performClick()
        assertTrue(settleUntil(15_000) { playing(a) == live(102) })
        assertEquals(102, PrefManager.lastPlayedStreamId)
        assertEquals("News Two", PrefManager.lastPlayedStreamName)
    }

    private fun voice(query: String) = Intent(app, PlayerActivity::class.java)
        .putExtra("CONTENT_TYPE", "live").putExtra("VOICE_SEARCH_QUERY", query)

    @Test
    fun searchSwitchesCategoryAndZapsOrSaysNothingFound() {
        // A lower-case spoken query must find Sport Arena, switch the activity to category "2" and
        // load only that category's streams into cachedStreams.
        val a = open(voice("sport arena"))
        assertTrue(settleUntil(15_000) { playing(a) == live(201) })
        assertEquals("2", a.categoryId)
        assertEquals(201, a.streamId)
        assertEquals(listOf("Sport Arena"), a.cachedStreams.map { it.name })
        assertEquals(live(201), PrefManager.lastPlayedStreamUrl)
        // A text search on the live list does the same through zapToGlobalMatch.
        val search = a.findViewById<EditText>(R.id.etZappingSearch)
        search.setText("news two")
        // The search action on the zapping field finds News Two in another category, switches back
        // to "1" and reloads that category's two channels.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(settleUntil(15_000) { playing(a) == live(102) })
        assertEquals("1", a.categoryId)
        assertEquals(listOf("News One", "News Two"), a.cachedStreams.map { it.name })

        // Toasts are reset here so that the latest toast can only have come from activity b.
        ShadowToast.reset()
        val b = open(voice("weather channel"))
        assertTrue(settleUntil(15_000) { ShadowToast.getTextOfLatestToast() != null })
        assertEquals(app.getString(R.string.no_channel_found), ShadowToast.getTextOfLatestToast())
        // When nothing matches, no media is ever set on b's player.
        assertNull(player(b).media)
    }

    @Test
    fun episodePlaylistMovesOnByButtonsAndAtTheEnd() {
        val ep = { id: Int -> "${panel.url}/series/user/pass/$id.mp4" }
        // The intent EpisodeListActivity sends for the first episode of season 1.
        val a = open(Intent(app, PlayerActivity::class.java)
            .putStringArrayListExtra("PLAYLIST_URLS", arrayListOf(ep(9001), ep(9002)))
            .putExtra("CURRENT_INDEX", 0).putExtra("CONTENT_TYPE", "episode").putExtra("STREAM_NAME", "Show One")
            .putExtra("STREAM_URL", ep(9001)).putExtra("STREAM_ID", 9001))
        assertTrue(settleUntil(15_000) { playing(a) == ep(9001) })

        // Forward moves the playlist index from 0 to 1 and updates streamId; rewind then returns
        // to index 0.
        a.findViewById<View>(R.id.btn_forward).performClick()
        assertTrue(settleUntil(15_000) { playing(a) == ep(9002) })
        assertEquals(9002, a.streamId)
        a.findViewById<View>(R.id.btn_rewind).performClick()
        assertTrue(settleUntil(15_000) { playing(a) == ep(9001) })

        // The end of the media moves on to the next episode.
        val listener = MediaPlayer::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(player(a)) as MediaPlayer.EventListener
        val ctor = MediaPlayer.Event::class.java.getDeclaredConstructor(Int::class.java, Float::class.java).apply { isAccessible = true }
        listener.onEvent(ctor.newInstance(MediaPlayer.Event.EndReached, 0f))
        assertTrue(settleUntil(15_000) { playing(a) == ep(9002) })
        // Episodes are not what the dashboard's live auto-resume replays.
        assertEquals("", PrefManager.lastPlayedStreamUrl)
    }

    @Test
    fun liveControlsPauseFavouriteAndStop() {
        // The intent StreamListActivity sends for "News One".
        val a = open(Intent(app, PlayerActivity::class.java).putExtra("STREAM_URL", live(101)).putExtra("STREAM_NAME", "News One")
            .putExtra("CATEGORY_ID", "1").putExtra("CATEGORY_NAME", "News").putExtra("CONTENT_TYPE", "live").putExtra("STREAM_ID", 101))
        assertTrue(settleUntil(15_000) { playing(a) == live(101) })
        // The VOD timeline is hidden for live content.
        assertEquals(View.GONE, a.findViewById<View>(R.id.llVodTimeline).visibility)

        val pause = a.findViewById<View>(R.id.btn_play_pause)
        // Pausing keeps the same media loaded, and a second click resumes that same URL.
        pause.performClick()
        assertFalse(player(a).isPlaying)
        assertEquals(live(101), player(a).media?.uri.toString())
        pause.performClick()
        assertEquals(live(101), playing(a))

        val star = a.findViewById<View>(R.id.btn_favorite)
        assertEquals(View.VISIBLE, star.visibility)
        // The first click adds the channel and shows the French confirmation toast; the second
        // click removes it again.
        star.performClick()
        assertEquals(listOf("News One"), FavoritesManager.getFavorites().map { it.name })
        assertEquals("⭐ Ajouté aux favoris !", ShadowToast.getTextOfLatestToast())
        star.performClick()
        assertFalse(FavoritesManager.isFavorite(101))

        // Aspect ratio steps on from best fit; no audio track is said so; picture-in-picture keeps playing.
        a.findViewById<View>(R.id.btn_aspect_ratio).performClick()
        // The order of scale types matters: the first click after start must land on SURFACE_FILL.
        assertEquals(MediaPlayer.ScaleType.SURFACE_FILL, player(a).videoScale)
        a.findViewById<View>(R.id.btn_tracks).performClick()
        // The test stream has no audio tracks, so the tracks button only shows the no_audio_tracks
        // toast.
        assertEquals(app.getString(R.string.no_audio_tracks), ShadowToast.getTextOfLatestToast())
        a.findViewById<View>(R.id.btn_pip).performClick()
        assertTrue(a.isInPictureInPictureMode)

        a.findViewById<View>(R.id.btn_stop).performClick()
        // Stop both finishes the activity and halts playback.
        assertTrue(a.isFinishing)
        assertFalse(player(a).isPlaying)
    }

    @Test
    fun filmTimelineSeeksAndMediaTakesDecoderSettings() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, Intent()).setup().get()
        // Each switch is clicked only when needed, so hardware decoding ends up off and
        // deinterlacing on, whatever state earlier tests left.
        if (PrefManager.useHardwareDecoder) settings.findViewById<SwitchMaterial>(R.id.switchHwDecoder).performClick()
        if (!PrefManager.useDeinterlace) settings.findViewById<SwitchMaterial>(R.id.switchDeinterlace).performClick()

        // The intent MediaDetailsActivity sends for "Film Two".
        val url = "${panel.url}/movie/user/pass/502.mkv"
        val a = open(Intent(app, PlayerActivity::class.java).putExtra("STREAM_URL", url).putExtra("CATEGORY_ID", "10")
            .putExtra("CONTENT_TYPE", "movie").putExtra("STREAM_ID", 502).putExtra("STREAM_NAME", "Film Two"))
        assertTrue(settleUntil(15_000) { playing(a) == url })
        // Both settings are checked on the Media object the player received: hardware decoding is
        // off and the ":deinterlace=1" option is present.
        assertFalse(player(a).media!!.isHWDecoderEnabled)
        assertTrue(":deinterlace=1" in player(a).media!!.options)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llVodTimeline).visibility)
        // The favourite star is hidden for movies, and the timeline is shown instead.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btn_favorite).visibility)

        val bar = a.findViewById<SeekBar>(R.id.sbVodProgress)
        // The listener is called directly with fromUser true, and progress is in milliseconds. So
        // 65_000 seeks the player to 65000 ms, and the label reads 01:05, that is 1 minute and 5
        // seconds.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 65_000, true)
        assertEquals(65_000L, player(a).time)
        assertEquals("01:05", a.findViewById<TextView>(R.id.tvCurrentTime).text.toString())
    }
}
