/*
 * Reads and writes WsPingMessage as JSON. Since its only field has a default, reading records in
 * mask0 whether type appeared, then calls the normal constructor or, when type was absent, the
 * reflected default-argument constructor cached in constructorRef.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class WsPingMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WsPingMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  @Volatile
  private var constructorRef: Constructor<WsPingMessage>? = null

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("WsPingMessage").append(')') }

  public override fun fromJson(reader: JsonReader): WsPingMessage {
      var type: String? = null
      // Bit 0 set means type not yet read; clearing it turns -1 into -2.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              type = stringAdapter.fromJson(reader)
              // A key present with a JSON null is an error, not a request for the default.
              if (type == null) throw Util.unexpectedNull("type", "type", reader)
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Only -2 reaches the direct call, so the cast of type cannot fail.
      if (mask0 == -2) {
        return WsPingMessage(
            type = type as kotlin.String
        )
      }
      // Parameters are type, the int mask and the marker; passing null for type with bit 0 still
      // set makes the constructor use ping.
      val localConstructor: Constructor<WsPingMessage> = this.constructorRef ?:
          WsPingMessage::class.java.getDeclaredConstructor(String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          type,
          mask0,
          null
      )
  }

  public override fun toJson(writer: JsonWriter, value_: WsPingMessage?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.endObject()
  }
}
