/*
 * Converts DutyRequest to and from JSON with Moshi. Both properties are strings, so one String
 * adapter serves both keys. fromJson fills local slots as keys arrive in any order, skips unknown
 * keys, and builds the object only if both keys were found. toJson always writes accessCode first,
 * then duty.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DutyRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DutyRequest>() {
  /**
   * Index 0 is accessCode and index 1 is duty, matching the branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode", "duty")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("DutyRequest").append(')') }

  override fun fromJson(reader: JsonReader): DutyRequest {
    var accessCode: String? = null
    var duty: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          accessCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessCode",
              "accessCode", reader)
        }
        1 -> {
          // A repeated key overwrites the earlier value; for example, with two duty entries the
          // later one is kept.
          duty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duty", "duty",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The elvis checks run in argument order, so if both keys are missing, the error names
    // accessCode.
    return DutyRequest(
        accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader),
        duty = duty ?: throw Util.missingProperty("duty", "duty", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: DutyRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessCode")
    stringAdapter.toJson(writer, value_.accessCode)
    writer.name("duty")
    stringAdapter.toJson(writer, value_.duty)
    writer.endObject()
  }
}
