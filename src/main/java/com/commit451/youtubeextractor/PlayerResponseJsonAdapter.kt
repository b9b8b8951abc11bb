/*
 * Converts PlayerResponse to and from JSON, handling only the "streamingData" key and passing its
 * object to the adapter Moshi provides for PlayerResponse.StreamingData. Other keys are skipped
 * while reading, and writing emits only streamingData. Construction goes through the defaults
 * constructor, which is looked up by reflection and then reused, with a mask recording whether the
 * key was present.
 */
package com.commit451.youtubeextractor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes the JSON of [PlayerResponse]. This is provided by
 * Moshi code generation.
 */
@Suppress("unused", "SpellCheckingInspection")
class PlayerResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("streamingData")
    private val streamingDataAdapter: JsonAdapter<PlayerResponse.StreamingData> = moshi.adapter(PlayerResponse.StreamingData::class.java, emptySet(), "streamingData")

    // Synthetic defaults constructor, looked up once and cached
    @Volatile
    private var constructorRef: Constructor<PlayerResponse>? = null

    override fun toString() = "GeneratedJsonAdapter(${"PlayerResponse"})"

    override fun fromJson(reader: JsonReader): PlayerResponse {
        // Bit 0 stays set if streamingData never appears, so the constructor applies the default;
        // reading the key leaves the mask at -2.
        var mask = -1
        var streamingData: PlayerResponse.StreamingData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    streamingData = streamingDataAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If two threads both find the field null, each looks up the same constructor and the last
        // write wins, so the lookup may run more than once.
        val localConstructor: Constructor<PlayerResponse> = this.constructorRef
                ?: PlayerResponse::class.java.getDeclaredConstructor(PlayerResponse.StreamingData::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(streamingData,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, value: PlayerResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("streamingData")
        streamingDataAdapter.toJson(writer, value.streamingData)
        writer.endObject()
    }
}
