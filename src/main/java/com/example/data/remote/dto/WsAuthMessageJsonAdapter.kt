/*
 * Reads and writes WsAuthMessage as JSON. Because type has a default, reading tracks in a bit mask
 * whether it appeared, then picks between the plain constructor and the Kotlin default-argument
 * constructor, which is found by reflection once and cached in constructorRef.
 */
package com.example.data.remote.dto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class WsAuthMessageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WsAuthMessage>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "accessCode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Volatile so a constructor stored by one thread is seen by others; a race can only repeat the
   * lookup.
   */
  @Volatile
  private var constructorRef: Constructor<WsAuthMessage>? = null

  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("WsAuthMessage").append(')') }

  public override fun fromJson(reader: JsonReader): WsAuthMessage {
      var type: String? = null
      var accessCode: String? = null
      // All bits set means every defaulted parameter is still missing; bit 0 stands for type.
      var mask0 = -1
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(options)) {
          0 -> {
              type = stringAdapter.fromJson(reader)
              if (type == null) throw Util.unexpectedNull("type", "type", reader)
              // Clearing bit 0 marks type as read: -1 and 0xfffffffe gives -2.
              mask0 = mask0 and 0xfffffffe.toInt()
          }
          1 -> {
              accessCode = stringAdapter.fromJson(reader)
              if (accessCode == null) throw Util.unexpectedNull("accessCode", "accessCode", reader)
          }
          -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
          }
        }
      }
      reader.endObject()
      // -2 means type was present, so the normal constructor takes both values and type is known
      // to be non-null.
      if (mask0 == -2) {
        return WsAuthMessage(
            type = type as kotlin.String,
            accessCode = accessCode ?: throw Util.missingProperty("accessCode", "accessCode",
                    reader)
        )
      }
      // Otherwise type was absent; the default-argument constructor receives the values, the mask
      // and a null marker, and fills type with its default because bit 0 is still set.
      val localConstructor: Constructor<WsAuthMessage> = this.constructorRef ?:
          WsAuthMessage::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          type,
          accessCode ?: throw Util.missingProperty("accessCode", "accessCode", reader),
          mask0,
          null
      )
  }

  public override fun toJson(writer: JsonWriter, value_: WsAuthMessage?) {
      if (value_ == null) {
        throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("type")
      stringAdapter.toJson(writer, value_.type)
      writer.name("accessCode")
      stringAdapter.toJson(writer, value_.accessCode)
      writer.endObject()
  }
}
