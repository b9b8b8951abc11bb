/*
 * Converts PlayerConfig.Assets to and from a JSON object whose only key is "js", using Moshi's
 * String adapter for the value. Reading tracks in a bit mask whether "js" appeared, and the mask
 * goes to the reflected defaults constructor. A missing key falls back to the Kotlin default,
 * while a present key passes on whatever the String adapter returned.
 */
package com.commit451.youtubeextractor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlayerConfig_AssetsJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerConfig.Assets>() {
    private val options: JsonReader.Options = JsonReader.Options.of("js")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "js")

    // Synthetic defaults constructor, looked up once and cached
    @Volatile
    private var constructorRef: Constructor<PlayerConfig.Assets>? = null

    override fun toString() = "GeneratedJsonAdapter(${"PlayerConfig.Assets"})"

    override fun fromJson(reader: JsonReader): PlayerConfig.Assets {
        var mask = -1
        var js: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    js = stringAdapter.fromJson(reader)
                    // Clearing bit 0 turns the mask from -1 into -2, which tells the constructor
                    // to use the parsed js instead of its default.
                    mask = mask and 0xfffffffe.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<PlayerConfig.Assets> = this.constructorRef
                ?: PlayerConfig.Assets::class.java.getDeclaredConstructor(String::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        return localConstructor.newInstance(js,
                mask,
                null)
    }

    /**
     * A null value is rejected here, and the message points callers to nullSafe() for writing
     * nullable values.
     */
    override fun toJson(writer: JsonWriter, value: PlayerConfig.Assets?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("js")
        stringAdapter.toJson(writer, value.js)
        writer.endObject()
    }
}
