/* Stand-in for the commit451 YouTube extractor (no registry serves it): reads the video host's player
 * config with the app's Moshi adapters and returns the video streams it lists. */
package com.commit451.youtubeextractor

import com.squareup.moshi.Moshi
import io.reactivex.Single
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class YouTubeExtractor private constructor(private val client: OkHttpClient, private val moshi: Moshi) {

    class Builder {
        fun build() = YouTubeExtractor(OkHttpClient(), Moshi.Builder().build())
    }

    fun extract(videoId: String): Single<YouTubeExtraction> = Single.fromCallable {
        val host = System.getProperty("talnenia.videoHost", "https://www.youtube.com/")
        val response = client.newCall(Request.Builder().url(host + "player_config?v=" + videoId).build()).execute()
        val body = response.body!!.string()
        if (!response.isSuccessful) throw IOException("video host answered " + response.code)
        val config = moshi.adapter(PlayerConfig::class.java).fromJson(body)!!
        val player = moshi.adapter(PlayerResponse::class.java).fromJson(config.args!!.player_response!!)!!
        YouTubeExtraction(videoId, player.streamingData?.formats.orEmpty().map { Stream.VideoStream(it.url!!) })
    }
}

class YouTubeExtraction(val videoId: String, val streams: List<Stream>)

sealed class Stream {
    class VideoStream(val url: String) : Stream()
}
