/* Stand-in for the at.huber YouTube extractor (no registry serves it): reads the video host's player
 * config for the video id and hands its formats, by itag, to onExtractionComplete on the main thread. */
package at.huber.youtubeExtractor

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import org.json.JSONObject
import java.net.URL

class YtFile(val itag: Int, val url: String)

class VideoMeta(val videoId: String)

abstract class YouTubeExtractor(private val context: Context) {

    abstract fun onExtractionComplete(ytFiles: SparseArray<YtFile>?, videoMeta: VideoMeta)

    /** The video host: the "talnenia.videoHost" system property, if set. */
    private val host: String
        get() = System.getProperty("talnenia.videoHost", "https://www.youtube.com/")

    fun extract(youtubeLink: String, parseDashManifest: Boolean, includeWebM: Boolean) {
        val videoId = youtubeLink.substringAfterLast("v=").substringAfterLast('/')
        val main = Handler(Looper.getMainLooper())
        Thread {
            val files = try {
                read(videoId)
            } catch (e: Exception) {
                null
            }
            main.post { onExtractionComplete(files, VideoMeta(videoId)) }
        }.start()
    }

    private fun read(videoId: String): SparseArray<YtFile> {
        val config = JSONObject(URL(host + "player_config?v=" + videoId).readText())
        val formats = JSONObject(config.getJSONObject("args").getString("player_response"))
            .getJSONObject("streamingData").getJSONArray("formats")
        val files = SparseArray<YtFile>()
        for (i in 0 until formats.length()) {
            val format = formats.getJSONObject(i)
            files.put(format.getInt("itag"), YtFile(format.getInt("itag"), format.getString("url")))
        }
        return files
    }
}
