/*
 * Converts VerifyPinRequest to and from a JSON object with Moshi. Reading matches each key against
 * options, decodes both values through one shared String adapter, and builds the object only after
 * the closing brace; writing always emits accessCode then pin.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class VerifyPinRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<VerifyPinRequest>() {
  /**
   * selectName returns a key's position in this list, so 0 means accessCode and 1 means pin;
   * reordering it changes which branch runs.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("accessCode",
      "pin")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "accessCode")

  /**
   * Capacity 38 is the exact result length: 21 characters of prefix, 16 for the type name and one
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("VerifyPinRequest").append(')') }

  public override fun fromJson(reader: JsonReader): VerifyPinRequest {
      var accessCode: String? = null
      var pin: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              accessCode = stringAdapter.fromJson(reader)
              // An explicit JSON null is rejected at once; a repeated key just overwrites the
              // earlier value.
              if (accessCode == null) throw Util.unexpectedNull("accessCode", "accessCode",
                  reader)
          }
          1 -> {
              pin = stringAdapter.fromJson(reader)
              if (pin == null) throw Util.unexpectedNull("pin", "pin", reader)
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      reader.endObject()
      // An absent key is only detected here, after the whole object has been consumed.
      return VerifyPinRequest(
          accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader),
          pin = pin ?: throw Util.missingProperty("pin", "pin", reader)
      )
  }

  public override fun toJson(writer: JsonWriter, value_: VerifyPinRequest?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("accessCode")
      stringAdapter.toJson(writer, value_.accessCode)
      writer.name("pin")
      stringAdapter.toJson(writer, value_.pin)
      writer.endObject()
  }
}
