/*
 * Converts a PlayerConfig to and from a JSON object with the keys "args" and "assets", handing
 * each value to the adapter Moshi supplies for its type. Reading records which keys appeared in a
 * bit mask. That mask goes to PlayerConfig's defaults constructor, which is found by reflection
 * and cached after first use, so absent keys take their Kotlin defaults. Writing always emits both
 * keys in a fixed order.
 */
package com.commit451.youtubeextractor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads and writes the JSON of [PlayerConfig]. This is provided by
 * Moshi code generation.
 */
@Suppress("unused", "SpellCheckingInspection")
class PlayerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<PlayerConfig>() {
    /**
     * The order of the keys here sets the indices that selectName returns: 0 for args and 1 for
     * assets, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("args", "assets")
    private val argsAdapter: JsonAdapter<PlayerArgs> = moshi.adapter(PlayerArgs::class.java, emptySet(), "args")
    private val assetsAdapter: JsonAdapter<PlayerConfig.Assets> = moshi.adapter(PlayerConfig.Assets::class.java, emptySet(), "assets")

    // Synthetic defaults constructor, looked up once and cached
    @Volatile
    private var constructorRef: Constructor<PlayerConfig>? = null

    override fun toString() = "GeneratedJsonAdapter(${"PlayerConfig"})"

    override fun fromJson(reader: JsonReader): PlayerConfig {
        // All bits start set, which means every parameter uses its default. Each key that is found
        // clears its bit, so with both keys the mask ends as -4, and with only assets it ends as
        // -3.
        var mask = -1
        var args: PlayerArgs? = null
        var assets: PlayerConfig.Assets? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    args = argsAdapter.fromJson(reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    assets = assetsAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                -1 -> {
                    // Unknown keys give -1 and are dropped together with their values, including
                    // any nested objects or arrays.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val localConstructor: Constructor<PlayerConfig> = this.constructorRef
                ?: PlayerConfig::class.java.getDeclaredConstructor(PlayerArgs::class.java,
                        PlayerConfig.Assets::class.java,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
        // The trailing null fills the marker parameter, whose only role is to select the defaults
        // constructor.
        return localConstructor.newInstance(args,
                assets,
                mask,
                null)
    }

    override fun toJson(writer: JsonWriter, value: PlayerConfig?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("args")
        argsAdapter.toJson(writer, value.args)
        writer.name("assets")
        assetsAdapter.toJson(writer, value.assets)
        writer.endObject()
    }
}
