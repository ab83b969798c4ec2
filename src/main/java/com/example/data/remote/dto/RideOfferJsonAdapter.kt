/*
 * Converts RideOffer objects to and from JSON objects with thirteen named keys through Moshi.
 * fromJson matches each key by its position in options and reads its value with one of three
 * shared type adapters. It also records in mask0 which of the four bit-tracked properties
 * appeared. After endObject it calls either the plain constructor or a cached reflective
 * constructor that fills defaults for the absent ones. toJson writes every property back in the
 * same fixed order.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RideOfferJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<RideOffer>() {
    /**
     * selectName returns a name's index in this list, so this order must match the branch numbers
     * in fromJson and the mask bits: index 9 is bit 0x200, 10 is 0x400, 11 is 0x800 and 12 is
     * 0x1000.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestId",
            "passengerName",
            "pickupAddress",
            "dropoffAddress",
            "pickupLat",
            "pickupLng",
            "dropoffLat",
            "dropoffLng",
            "fare",
            "durationMin",
            "distanceMiles",
            "category",
            "surgeMultiplier")

    /**
     * One adapter per value type is shared by every property of that type; the field name passed
     * here is only the first property that uses it.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "requestId")

    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(),
            "pickupLat")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
            "durationMin")

    @Volatile
    private var constructorRef: Constructor<RideOffer>? = null

    /**
     * Capacity 31 is the exact result length: 21 characters for the prefix with its parenthesis, 9
     * for the class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(31) {
            append("GeneratedJsonAdapter(").append("RideOffer").append(')')
        }

    /**
     * Throws from Util.unexpectedNull when a key holds an explicit JSON null, even for a
     * bit-tracked property, and from Util.missingProperty when one of the nine untracked keys is
     * absent; a repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): RideOffer {
        var requestId: String? = null
        var passengerName: String? = null
        var pickupAddress: String? = null
        var dropoffAddress: String? = null
        var pickupLat: Double? = null
        var pickupLng: Double? = null
        var dropoffLat: Double? = null
        var dropoffLng: Double? = null
        var fare: Double? = null
        // These start non-null so the direct-constructor path can use !!; when a key is absent its
        // bit stays set and the defaults constructor ignores the placeholder passed for it.
        var durationMin: Int? = 0
        var distanceMiles: Double? = 0.0
        var category: String? = null
        var surgeMultiplier: Double? = 0.0
        // Starts with all 32 bits set; reading a tracked property clears its bit, so a bit still
        // set means the constructor default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> requestId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("requestId",
                    "requestId", reader)
                1 -> passengerName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passengerName",
                    "passengerName", reader)
                2 -> pickupAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pickupAddress",
                    "pickupAddress", reader)
                3 -> dropoffAddress = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dropoffAddress",
                    "dropoffAddress", reader)
                4 -> pickupLat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pickupLat",
                    "pickupLat", reader)
                5 -> pickupLng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pickupLng",
                    "pickupLng", reader)
                6 -> dropoffLat = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dropoffLat",
                    "dropoffLat", reader)
                7 -> dropoffLng = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dropoffLng",
                    "dropoffLng", reader)
                8 -> fare = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("fare", "fare",
                        reader)
                9 -> {
                    durationMin = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("durationMin",
                            "durationMin", reader)
                    // Records that durationMin came from the JSON; a repeated key clears the same
                    // bit again with no further effect.
                    mask0 = mask0 and 0x200.inv()
                }
                10 -> {
                    distanceMiles = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("distanceMiles",
                            "distanceMiles", reader)
                    mask0 = mask0 and 0x400.inv()
                }
                11 -> {
                    category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
                            "category", reader)
                    mask0 = mask0 and 0x800.inv()
                }
                12 -> {
                    surgeMultiplier = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("surgeMultiplier",
                            "surgeMultiplier", reader)
                    mask0 = mask0 and 0x1000.inv()
                }
            }
        }
        reader.endObject()
        @Suppress("KotlinConstantConditions", "RedundantSuppression",
            "USELESS_ELVIS_RIGHT_NOT_NULL")
        // 0xffffe1ff is -1 with bits 0x200, 0x400, 0x800 and 0x1000 cleared, so it matches only
        // when all four tracked keys were read, each into a non-null local. Example: JSON with
        // durationMin and category only gives -1 & ~0x200 & ~0x800 = 0xfffff5ff, which fails this
        // test and takes the reflective path.
        return if (mask0 == 0xffffe1ff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            RideOffer(
                requestId = requestId ?: throw Util.missingProperty("requestId", "requestId", reader),
                passengerName = passengerName ?: throw Util.missingProperty("passengerName",
                        "passengerName", reader),
                pickupAddress = pickupAddress ?: throw Util.missingProperty("pickupAddress",
                        "pickupAddress", reader),
                dropoffAddress = dropoffAddress ?: throw Util.missingProperty("dropoffAddress",
                        "dropoffAddress", reader),
                pickupLat = pickupLat ?: throw Util.missingProperty("pickupLat", "pickupLat", reader),
                pickupLng = pickupLng ?: throw Util.missingProperty("pickupLng", "pickupLng", reader),
                dropoffLat = dropoffLat ?: throw Util.missingProperty("dropoffLat", "dropoffLat", reader),
                dropoffLng = dropoffLng ?: throw Util.missingProperty("dropoffLng", "dropoffLng", reader),
                fare = fare ?: throw Util.missingProperty("fare", "fare", reader),
                durationMin = durationMin!!,
                distanceMiles = distanceMiles!!,
                category = category!!,
                surgeMultiplier = surgeMultiplier!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor for default parameters
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<RideOffer> = this.constructorRef ?:
                    RideOffer::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Double::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, Double::class.javaPrimitiveType,
                    String::class.java, Double::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The lookup above must list the thirteen parameter types in constructor order, with
            // primitive types for Int and Double, then Int for the mask and the marker class;
            // otherwise getDeclaredConstructor throws. Here mask0 makes the constructor substitute
            // its default for each parameter whose bit is set, and the marker argument is null.
            localConstructor.newInstance(
                requestId ?: throw Util.missingProperty("requestId", "requestId", reader),
                passengerName ?: throw Util.missingProperty("passengerName", "passengerName", reader),
                pickupAddress ?: throw Util.missingProperty("pickupAddress", "pickupAddress", reader),
                dropoffAddress ?: throw Util.missingProperty("dropoffAddress", "dropoffAddress", reader),
                pickupLat ?: throw Util.missingProperty("pickupLat", "pickupLat", reader),
                pickupLng ?: throw Util.missingProperty("pickupLng", "pickupLng", reader),
                dropoffLat ?: throw Util.missingProperty("dropoffLat", "dropoffLat", reader),
                dropoffLng ?: throw Util.missingProperty("dropoffLng", "dropoffLng", reader),
                fare ?: throw Util.missingProperty("fare", "fare", reader),
                durationMin,
                distanceMiles,
                category,
                surgeMultiplier,
                mask0,
                null
            )
        }
    }

    /**
     * Rejects a null value instead of writing JSON null; nullSafe() handles null before this
     * method is reached.
     */
    override fun toJson(writer: JsonWriter, value_: RideOffer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All thirteen keys are written, including the four tracked ones, so output read back by
        // fromJson takes the direct-constructor path.
        writer.beginObject()
        writer.name("requestId")
        stringAdapter.toJson(writer, value_.requestId)
        writer.name("passengerName")
        stringAdapter.toJson(writer, value_.passengerName)
        writer.name("pickupAddress")
        stringAdapter.toJson(writer, value_.pickupAddress)
        writer.name("dropoffAddress")
        stringAdapter.toJson(writer, value_.dropoffAddress)
        writer.name("pickupLat")
        doubleAdapter.toJson(writer, value_.pickupLat)
        writer.name("pickupLng")
        doubleAdapter.toJson(writer, value_.pickupLng)
        writer.name("dropoffLat")
        doubleAdapter.toJson(writer, value_.dropoffLat)
        writer.name("dropoffLng")
        doubleAdapter.toJson(writer, value_.dropoffLng)
        writer.name("fare")
        doubleAdapter.toJson(writer, value_.fare)
        writer.name("durationMin")
        intAdapter.toJson(writer, value_.durationMin)
        writer.name("distanceMiles")
        doubleAdapter.toJson(writer, value_.distanceMiles)
        writer.name("category")
        stringAdapter.toJson(writer, value_.category)
        writer.name("surgeMultiplier")
        doubleAdapter.toJson(writer, value_.surgeMultiplier)
        writer.endObject()
    }
}
