/*
 * Serializes EarningsRequest with Moshi. fromJson consumes one JSON object, keeps the accessCode
 * string, and discards any other key along with its value. It fails if accessCode is absent or
 * null. toJson writes the one field and refuses a null argument.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EarningsRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<EarningsRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("EarningsRequest").append(')') }

  override fun fromJson(reader: JsonReader): EarningsRequest {
    var accessCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          accessCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessCode",
              "accessCode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes nested objects or arrays, which keeps the reader positioned at
          // the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return EarningsRequest(
        accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EarningsRequest?) {
    // Callers that need null output must wrap this adapter with nullSafe(), which handles null
    // before this method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessCode")
    stringAdapter.toJson(writer, value_.accessCode)
    writer.endObject()
  }
}
