/*
 * Maps WsEnvelope to and from a JSON object holding only a type string. Any other keys in the
 * object are skipped on reading, so objects with extra fields still decode; a missing or null type
 * throws.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WsEnvelopeJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WsEnvelope>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * 32 is the exact result length: 21 prefix characters, 10 for WsEnvelope and the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("WsEnvelope").append(')') }

  public override fun fromJson(reader: JsonReader): WsEnvelope {
      var type: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              type = stringAdapter.fromJson(reader)
              if (type == null) throw Util.unexpectedNull("type", "type", reader)
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      // type is checked only after endObject, so an object without it fails here rather than in
      // the loop.
      reader.endObject()
      return WsEnvelope(
          type = type ?: throw Util.missingProperty("type", "type", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: WsEnvelope?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.endObject()
  }
}
