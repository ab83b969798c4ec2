/*
 * Converts TripAssignment objects to and from JSON through Moshi. fromJson reads the two required
 * strings with a non-null adapter and the three optional ones with a nullable adapter, and notes
 * in mask0 which optional keys appeared. When all three appeared it calls the constructor
 * directly. Otherwise a cached reflective constructor fills the missing ones with their null
 * defaults. toJson writes all five keys in declaration order.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TripAssignmentJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TripAssignment>() {
    private val options: JsonReader.Options = JsonReader.Options.of("tripId",
            "status",
            "passengerName",
            "pickupAddress",
            "dropoffAddress")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "tripId")

    /**
     * Accepts JSON null, so an explicit null for an optional key is stored as null instead of
     * throwing.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "passengerName")

    @Volatile
    private var constructorRef: Constructor<TripAssignment>? = null

    override fun toString(): String = buildString(36) {
            append("GeneratedJsonAdapter(").append("TripAssignment").append(')')
        }

    override fun fromJson(reader: JsonReader): TripAssignment {
        var tripId: String? = null
        var status: String? = null
        var passengerName: String? = null
        var pickupAddress: String? = null
        var dropoffAddress: String? = null
        // Bits 0x4, 0x8 and 0x10 stand for parameters 2, 3 and 4; clearing one records that the
        // key appeared, even when its value was null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> tripId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("tripId",
                    "tripId", reader)
                1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
                    "status", reader)
                2 -> {
                    passengerName = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    pickupAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    dropoffAddress = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
            }
        }
        reader.endObject()
        @Suppress("KotlinConstantConditions", "RedundantSuppression",
            "USELESS_ELVIS_RIGHT_NOT_NULL")
        // 0xffffffe3 is -1 with those three bits cleared. Example: JSON with only tripId, status
        // and pickupAddress gives 0xfffffff7, so the reflective path runs and passengerName and
        // dropoffAddress take their null defaults, the same values their locals already hold.
        return if (mask0 == 0xffffffe3.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            TripAssignment(
                tripId = tripId ?: throw Util.missingProperty("tripId", "tripId", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                passengerName = passengerName,
                pickupAddress = pickupAddress,
                dropoffAddress = dropoffAddress
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor for default parameters
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<TripAssignment> = this.constructorRef ?:
                    TripAssignment::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it }
            // The lookup above must match the five String parameters, then Int for the mask and
            // the marker class. tripId and status still throw Util.missingProperty when absent.
            localConstructor.newInstance(
                tripId ?: throw Util.missingProperty("tripId", "tripId", reader),
                status ?: throw Util.missingProperty("status", "status", reader),
                passengerName,
                pickupAddress,
                dropoffAddress,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TripAssignment?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tripId")
        stringAdapter.toJson(writer, value_.tripId)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("passengerName")
        // If the writer's serializeNulls is off, Moshi drops the pending name when the value is
        // null, so a null optional field leaves no key in the output.
        nullableStringAdapter.toJson(writer, value_.passengerName)
        writer.name("pickupAddress")
        nullableStringAdapter.toJson(writer, value_.pickupAddress)
        writer.name("dropoffAddress")
        nullableStringAdapter.toJson(writer, value_.dropoffAddress)
        writer.endObject()
    }
}
