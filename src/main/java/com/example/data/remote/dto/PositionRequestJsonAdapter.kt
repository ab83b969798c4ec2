/*
 * Converts a PositionRequest to and from a JSON object with the keys accessCode, lat and lng.
 * fromJson reads the keys in any order and ignores unknown ones, then requires all three. toJson
 * always writes the three keys in a fixed order.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class PositionRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PositionRequest>() {
  /**
   * selectName returns each name's index here, so 0, 1 and 2 must stay in the same order as the
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode", "lat", "lng")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  /**
   * One primitive double adapter serves both lat and lng; a JSON null for either throws
   * unexpectedNull.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "lat")

  public override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("PositionRequest").append(')')
  }

  public override fun fromJson(reader: JsonReader): PositionRequest {
    var accessCode: String? = null
    var lat: Double? = null
    var lng: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key repeats, the last value read wins.
      when (reader.selectName(this.options)) {
        0 -> accessCode = this.stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessCode",
            "accessCode", reader)
        1 -> lat = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lat", "lat",
            reader)
        2 -> lng = this.doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lng", "lng",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The value is skipped as well as the name, so the reader stays at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing key throws here; for example, {"lat":1.0,"lng":2.0} fails on accessCode.
    return PositionRequest(
        accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader),
        lat = lat ?: throw Util.missingProperty("lat", "lat", reader),
        lng = lng ?: throw Util.missingProperty("lng", "lng", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: PositionRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("accessCode")
    this.stringAdapter.toJson(writer, value_.accessCode)
    writer.name("lat")
    this.doubleAdapter.toJson(writer, value_.lat)
    writer.name("lng")
    this.doubleAdapter.toJson(writer, value_.lng)
    writer.endObject()
  }
}
