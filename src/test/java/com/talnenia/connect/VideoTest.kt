/*
 * Drives the lecture screen reached from the dashboard's content card. The first class's video
 * list comes from the backend, and each lecture's YouTube link is resolved against the video
 * host's player_config. The resulting files/ URL is then prepared in the player. The tests check
 * which URL is loaded, the title list and its highlight, and the full-screen handoff through the
 * videoId extra. They also check the Invalid Resource and empty-link toasts, and what a VPN or a
 * test-keys build does to the player and screen. Tests that edit backend.data do so before
 * lectures(), so the first fetch already sees the change.
 */
package com.talnenia.connect

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.views.content.AdminContentActivity
import com.talnenia.connect.views.content.FullScreenVideoActivity
import com.talnenia.connect.views.content.VideoDetailsActivity
import com.talnenia.connect.views.content.VideoTitleAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

class VideoTest : AppTest() {

    /**
     * Opens content from the dashboard, waits until exactly one class row is listed and taps it;
     * the lecture screen is the activity that tap starts.
     */
    private fun lectures(): VideoDetailsActivity {
        val content = fromDashboard(R.id.cdContent, AdminContentActivity::class.java)
        val classes = content.findViewById<LinearLayout>(R.id.llClasses)
        waitFor { classes.childCount == 1 }
        classes.getChildAt(0).performClick()
        return next(content, VideoDetailsActivity::class.java)
    }

    /**
     * Null both before any source is prepared and after stop(), because the player drops its
     * source on stop; tests read this to see a lecture switch in progress.
     */
    private fun playing(screen: VideoDetailsActivity) = screen.player.mediaSource?.uri?.toString()

    private fun titles(screen: VideoDetailsActivity) = rows(screen.findViewById<RecyclerView>(R.id.rvVideoTitleList))

    /**
     * Gives the active network a VPN transport in Robolectric's ConnectivityManager, so a
     * capability check on that network reports a VPN.
     */
    private fun setVpn() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    @Test
    fun theFirstLectureIsExtractedAndPlayed() {
        val screen = lectures()
        waitFor { playing(screen) != null }
        assertEquals(backend.base + "files/kin001.mp4", playing(screen))
        assertTrue(screen.player.playWhenReady)
        assertEquals(listOf("Kinematics", "Optics"), titles(screen).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        // firstvideo holds the name of the first lecture, the one played on opening.
        assertEquals("Motion in a line", Prefs.getString("firstvideo", ""))
    }

    @Test
    fun pickingAnotherLectureStopsPlaysItAndMovesTheHighlight() {
        val screen = lectures()
        waitFor { playing(screen) != null }
        // Row 1 is Optics; the click stops the player at once, so the source is null until the new
        // extraction finishes and prepares opt001.
        titles(screen)[1].findViewById<LinearLayout>(R.id.llLectures).getChildAt(0).performClick()
        assertNull(playing(screen))
        waitFor { playing(screen) == backend.base + "files/opt001.mp4" }
        assertEquals("https://www.youtube.com/watch?v=opt001", screen.url)
        // selected is the adapter's highlighted title index, moved from 0 to 1 by the pick in the
        // second title.
        assertEquals(1, (screen.findViewById<RecyclerView>(R.id.rvVideoTitleList).adapter as VideoTitleAdapter).selected)
    }

    @Test
    fun aVideoWithoutTheMp4FormatPlaysNothingAndSaysSo() {
        // Mirrors is served in 720p (itag 22) alone
        backend.data.getAsJsonObject("videos").getAsJsonArray("opt001")[0].asJsonObject.addProperty("itag", 22)
        val screen = lectures()
        waitFor { playing(screen) != null }
        // With opt001's only format under itag 22, the mp4 format the app asks for is absent, so
        // it toasts Invalid Resource instead of preparing anything.
        titles(screen)[1].findViewById<LinearLayout>(R.id.llLectures).getChildAt(0).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Invalid Resource" }
        assertNull(playing(screen))
        // Cleared so the next wait matches a toast from the full-screen activity rather than the
        // one already shown.
        ShadowToast.reset()
        val intent = Intent(screen, FullScreenVideoActivity::class.java).putExtra("videoId", "https://www.youtube.com/watch?v=opt001")
        val full = start(FullScreenVideoActivity::class.java, intent)
        waitFor { ShadowToast.getTextOfLatestToast() == "Invalid Resource" }
        assertNull(full.player.mediaSource)
    }

    @Test
    fun aFirstTitleWithoutLecturesStillListsTheTitles() {
        // Without lectures on the first title there is nothing to auto-play, yet the titles must
        // still render.
        backend.list("classes")[0].asJsonObject.getAsJsonArray("videos")[0].asJsonObject.remove("lectures")
        val screen = lectures()
        // Waits on the adapter rather than on playback, since nothing ever plays in this case.
        waitFor { screen.findViewById<RecyclerView>(R.id.rvVideoTitleList).adapter != null }
        assertEquals(listOf("Kinematics", "Optics"), titles(screen).map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertNull(playing(screen))
    }

    @Test
    fun fullScreenPlaysTheCurrentLinkAndShrinksBack() {
        val screen = lectures()
        waitFor { playing(screen) != null }
        screen.findViewById<View>(R.id.exo_fullscreen_icon).performClick()
        // The icon only requests the activity; the test launches it itself from the captured
        // intent.
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals("https://www.youtube.com/watch?v=kin001", intent.getStringExtra("videoId"))
        val full = start(FullScreenVideoActivity::class.java, intent)
        waitFor { full.player.mediaSource != null }
        assertEquals(backend.base + "files/kin001.mp4", full.player.mediaSource.uri.toString())
        // In full screen the same icon finishes the activity instead of opening another.
        full.findViewById<View>(R.id.exo_fullscreen_icon).performClick()
        assertTrue(full.isFinishing)
    }

    @Test
    fun anEmptyLinkPlaysNothing() {
        // A videoId of one space counts as empty; empty 2 is shown during start, with no wait.
        val full = start(FullScreenVideoActivity::class.java, Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity::class.java).putExtra("videoId", " "))
        assertEquals("empty 2", ShadowToast.getTextOfLatestToast())
        val screen = lectures()
        // Passing null straight to the lecture screen's extractor gives its own empty 1 message.
        screen.extractYoutubeUrl(null)
        assertEquals("empty 1", ShadowToast.getTextOfLatestToast())
        assertNull(full.player.mediaSource)
    }

    @Test
    fun aVpnOnARootedDeviceLoadsNothing() {
        setVpn()
        // A test-keys build tag is the rooted case in these tests.
        ShadowBuild.setTags("test-keys")
        val screen = lectures()
        Thread.sleep(300)
        waitFor { true }
        // With both a VPN and test-keys, the screen stays open but sets no list adapter and
        // releases the player; with either alone, as in the next two tests, it finishes.
        assertEquals("Turn off VPN to continue", ShadowToast.getTextOfLatestToast())
        assertNull(screen.findViewById<RecyclerView>(R.id.rvVideoTitleList).adapter)
        assertTrue(screen.player.isReleased)
    }

    @Test
    fun aVpnAloneReleasesThePlayerAndLeavesOnResume() {
        setVpn()
        val withVpn = lectures()
        // Checked right after opening, with no wait: the release and finish happen as the screen
        // resumes, not after any network reply.
        assertTrue(withVpn.player.isReleased)
        assertTrue(withVpn.isFinishing)
    }

    @Test
    fun aRootedDeviceAloneLeavesOnResume() {
        ShadowBuild.setTags("test-keys")
        val rooted = lectures()
        assertTrue(rooted.player.isReleased)
        assertTrue(rooted.isFinishing)
        // The rooted-only case shows the same VPN message.
        assertEquals("Turn off VPN to continue", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theOtherApplicationIdsExtractorReadsTheVideoHostThroughTheMoshiAdapters() {
        // Only the package com.kelam.connect takes this branch; this build's is com.connect.talnenia,
        // so the extractor is called as that branch calls it.
        val extraction = com.commit451.youtubeextractor.YouTubeExtractor.Builder().build().extract("kin001").blockingGet()
        // Both kin001 formats come back in their listed order, each as a VideoStream whose URL is
        // the backend's files/ address.
        assertEquals(
            listOf(backend.base + "files/kin001.mp4", backend.base + "files/kin001-720.mp4"),
            extraction.streams.map { (it as com.commit451.youtubeextractor.Stream.VideoStream).url }
        )
    }
}
