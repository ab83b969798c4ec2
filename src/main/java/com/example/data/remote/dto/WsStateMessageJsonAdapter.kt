/*
 * Converts WsStateMessage objects to and from JSON with Moshi, passing each of the five fields to
 * its own per-type adapter built once in the constructor. fromJson matches keys by index against
 * the options table and records in a bit mask which optional fields appeared. It then builds the
 * message through the primary constructor or through a cached reflective constructor that fills
 * absent fields with defaults. toJson writes every field back under the same names.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class WsStateMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WsStateMessage>() {
  /**
   * The order of these names fixes the indices that selectName returns in fromJson, so reordering
   * them would send values to the wrong adapter.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "offer", "assignment",
      "duty", "unreadMessages")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableRideOfferAdapter: JsonAdapter<RideOffer?> =
      moshi.adapter(RideOffer::class.java, emptySet(), "offer")

  private val nullableTripAssignmentAdapter: JsonAdapter<TripAssignment?> =
      moshi.adapter(TripAssignment::class.java, emptySet(), "assignment")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "duty")

  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "unreadMessages")

  /**
   * Cached after the first lookup and volatile so other threads see it; a race only repeats the
   * same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<WsStateMessage>? = null

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("WsStateMessage").append(')') }

  override fun fromJson(reader: JsonReader): WsStateMessage {
    var type: String? = null
    var offer: RideOffer? = null
    var assignment: TripAssignment? = null
    var duty: String? = null
    var unreadMessages: Int? = null
    // Starts with every bit set; bits 1 to 4 are cleared when offer, assignment, duty or
    // unreadMessages is read, and bit 0 for type is never touched. A bit still set marks a
    // parameter that takes its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input is read again, so the last value wins.
      when (reader.selectName(options)) {
        0 -> {
            // `type` is required and non-null
            type = stringAdapter.fromJson(reader)
            if (type == null) {
                throw Util.unexpectedNull("type", "type", reader)
            }
          }
        1 -> {
            offer = nullableRideOfferAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffd.toInt()
          }
        2 -> {
            assignment = nullableTripAssignmentAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffffb.toInt()
          }
        3 -> {
            duty = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0xfffffff7.toInt()
          }
        4 -> {
            unreadMessages = nullableIntAdapter.fromJson(reader)
            mask0 = mask0 and 0xffffffef.toInt()
          }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
      }
    }
    reader.endObject()
    // 0xffffffe1 is -1 with bits 1 to 4 cleared, so this holds only when all four optional keys
    // appeared, even with null values; a payload with only type and offer leaves 0xfffffffd and
    // takes the reflective path.
    if (mask0 == 0xffffffe1.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return WsStateMessage(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          offer = offer,
          assignment = assignment,
          duty = duty,
          unreadMessages = unreadMessages
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?: WsStateMessage::class.java.getDeclaredConstructor(
          String::class.java, RideOffer::class.java, TripAssignment::class.java, String::class.java,
          Int::class.javaObjectType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 tells the defaults constructor which arguments to replace, and the trailing null
      // fills the marker parameter.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          offer,
          assignment,
          duty,
          unreadMessages,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: WsStateMessage?) {
    if (value_ == null) {
      // A null message is rejected here; callers needing nulls must wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("offer")
    nullableRideOfferAdapter.toJson(writer, value_.offer)
    writer.name("assignment")
    nullableTripAssignmentAdapter.toJson(writer, value_.assignment)
    writer.name("duty")
    nullableStringAdapter.toJson(writer, value_.duty)
    writer.name("unreadMessages")
    nullableIntAdapter.toJson(writer, value_.unreadMessages)
    writer.endObject()
  }
}
