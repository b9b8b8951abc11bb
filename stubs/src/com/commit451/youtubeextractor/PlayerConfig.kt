/* Stand-in models of the commit451 YouTube extractor (no registry serves it), in the shapes the app's
 * Moshi adapters (PlayerConfigJsonAdapter, PlayerConfig_AssetsJsonAdapter, PlayerResponseJsonAdapter) read. */
package com.commit451.youtubeextractor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
class PlayerConfig(val args: PlayerArgs? = null, val assets: Assets? = null) {
    @JsonClass(generateAdapter = true)
    class Assets(val js: String? = null)
}

/** player_response is itself JSON: a [PlayerResponse]. */
@JsonClass(generateAdapter = true)
class PlayerArgs(val player_response: String? = null)

@JsonClass(generateAdapter = true)
class PlayerResponse(val streamingData: StreamingData? = null) {
    @JsonClass(generateAdapter = true)
    class StreamingData(val formats: List<Format>? = null)

    class Format(val itag: Int? = null, val url: String? = null)
}

/**
 * Unlike a generated adapter, this ignores moshi; a non-object value fails the cast, not with
 * JsonDataException.
 */
class PlayerArgsJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerArgs>() {
    override fun fromJson(reader: JsonReader): PlayerArgs =
        PlayerArgs((reader.readJsonValue() as Map<*, *>)["player_response"] as String?)

    override fun toJson(writer: JsonWriter, value: PlayerArgs?) {
        writer.jsonValue(mapOf("player_response" to value!!.player_response))
    }
}

class PlayerResponse_StreamingDataJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerResponse.StreamingData>() {
    override fun fromJson(reader: JsonReader): PlayerResponse.StreamingData {
        val formats = (reader.readJsonValue() as Map<*, *>)["formats"] as List<*>?
        return PlayerResponse.StreamingData(formats?.map {
            val format = it as Map<*, *>
            // Numbers come as Double, so a fractional itag is truncated; Moshi's Int adapter would
            // throw.
            PlayerResponse.Format((format["itag"] as Double?)?.toInt(), format["url"] as String?)
        })
    }

    override fun toJson(writer: JsonWriter, value: PlayerResponse.StreamingData?) {
        writer.jsonValue(mapOf("formats" to value!!.formats?.map { mapOf("itag" to it.itag, "url" to it.url) }))
    }
}
