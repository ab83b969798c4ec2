/*
 * Reads and writes DispatchActionRequest JSON with Moshi. fromJson scans the object once, keeps
 * the last accessCode it sees, skips unknown keys, and then requires that accessCode was present.
 * toJson writes the single field and rejects a null value.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DispatchActionRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DispatchActionRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("DispatchActionRequest").append(')') }

  override fun fromJson(reader: JsonReader): DispatchActionRequest {
    var accessCode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit null value fails here, while a missing key fails later at construction;
          // both cases raise JsonDataException.
          accessCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessCode",
              "accessCode", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key can only be detected once the whole object has been read, so the check sits at
    // construction.
    return DispatchActionRequest(
        accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DispatchActionRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessCode")
    stringAdapter.toJson(writer, value_.accessCode)
    writer.endObject()
  }
}
