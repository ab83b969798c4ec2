/*
 * Converts ApiResponse to and from JSON with Moshi. fromJson reads keys through a fixed options
 * table and records in a bitmask which keys appeared. It then calls either the plain constructor
 * or a cached defaults constructor. toJson writes both fields in a fixed order. The delegate
 * adapters and the constructor cache are built once and shared by every call on this adapter.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ApiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApiResponse>() {
  /**
   * The index order here (success is 0, message is 1) must match the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("success", "message")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "success")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  @Volatile
  private var constructorRef: Constructor<ApiResponse>? = null

  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("ApiResponse").append(')') }

  override fun fromJson(reader: JsonReader): ApiResponse {
    // false is only a placeholder: when the key is absent, bit 0 stays set and the defaults
    // constructor uses true instead.
    var success: Boolean? = false
    var message: String? = null
    // A set bit i means parameter i was not seen and should take its default; -1 starts with every
    // bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for the non-null Boolean raises a JsonDataException instead of storing
          // null.
          success = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("success",
              "success", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc is -1 with bits 0 and 1 cleared, meaning both keys were present. Example: if only
    // success is present, mask0 is 0xfffffffe, and the set bit 1 makes message take its default.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      ApiResponse(
        success = success!!,
        message = message
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor so that unset
      // parameters receive their default values.
      @Suppress("UNCHECKED_CAST")
      val localConstructor = constructorRef ?: ApiResponse::class.java.getDeclaredConstructor(
          kotlin.Boolean::class.javaPrimitiveType,
          String::class.java,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        constructorRef = it
      }
      localConstructor.newInstance(
        success,
        message,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ApiResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("success")
    booleanAdapter.toJson(writer, value_.success)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
