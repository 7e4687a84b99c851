package com.obrador.conekt.system.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer

/**
 * Toolset to send and receive messages using the TLV (Tag, Length, Value) format.
 */
class TLVUtils {
    class TagValue {
        var tag = 0x00
        var length = 0x00
        var value: ByteArray? = null
    }

    companion object {
        /**
         * Decode a TLV message to a list of TLV tag values
         * @param message The TLV-address message.
         * @return The list of TLV tag/value pairs.
         */
        @JvmStatic
        fun read(message: ByteArray): List<TagValue> {
            return Implementation.read(message)
        }

        /**
         * Write a TLV Tag/Value.
         * @param tag The tag number.
         * @param value The value to be written.
         * @return The byte array containing a TLV Tag/Value.
         */
        @JvmStatic
        fun write(tag: Byte, value: ByteArray): ByteArray = Implementation.write(tag, value)

        /**
         * Write a TLV Tag/Value.
         * @param tag The tag number.
         * @param value The value to be written.
         * @return The byte array containing a TLV Tag/Value.
         */
        @JvmStatic
        fun write(tag: Byte, value: Byte): ByteArray = Implementation.write(tag, value)

        /**
         * Write a TLV Tag/Value in string format.
         * @param tag The tag number.
         * @param value The value to be written.
         * @param maxLength The maximum value length.
         * @return The byte array containing a TLV Tag/Value.
         */
        @JvmStatic
        fun writeWithPadding(tag: Byte, value: String, maxLength: Int): ByteArray =
            Implementation.writeUtf8(tag, value, maxLength)

        /**
         * Write a long value as a TLV Tag/Value.
         * @param tag The tag number.
         * @param value The value to be written.
         * @param length The length of the value array.
         * @return The byte array containing a TLV Tag/Value.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun writeWithPadding(tag: Byte, value: Long, length: Int): ByteArray =
            Implementation.writeWithPadding(tag, value, length)

        /**
         * Convert the value of a long type variable into a byte array.
         * @param value The long value.
         * @param byteLength The length of the byte array.
         * @return The resulting byte array.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun longToByteArray(value: Long, byteLength: Int): ByteArray =
            Implementation.longToBytes(value, byteLength)
    }

    private object Implementation {
        /**
         * Tag and length are each read as one unsigned byte (0..255).
         */
        fun read(message: ByteArray): List<TagValue> {
            return ByteArrayInputStream(message).use { byteArrayInputStream ->
                val tlvValues = arrayListOf<TagValue>()
                // Each entry is one tag byte, one length byte, then that many value bytes.
                while (byteArrayInputStream.available() > 0) {
                    val tlvValue = TagValue()
                    tlvValue.tag = byteArrayInputStream.read()
                    tlvValue.length = byteArrayInputStream.read()
                    // A message cut after the tag ends here.
                    if (tlvValue.length < 0) break
                    tlvValue.value = ByteArray(tlvValue.length)
                    // Only complete values are kept; an empty value is complete even at the end
                    if (tlvValue.length == 0 || byteArrayInputStream.read(
                            tlvValue.value!!,
                            0,
                            tlvValue.length
                        ) == tlvValue.length
                    ) {
                        // A short final value leaves the stream exhausted, so the loop ends
                        // without it.
                        tlvValues.add(tlvValue)
                    }
                }
                tlvValues
            }
        }

        fun write(tag: Byte, value: ByteArray): ByteArray {
            return ByteArrayOutputStream().use { os ->
                os.write(tag.toInt())
                // The length goes out as a single byte (low 8 bits only), so values must stay
                // within 255 bytes.
                os.write(value.size)
                os.write(value)
                os.toByteArray()
            }
        }

        fun write(tag: Byte, value: Byte): ByteArray {
            return write(tag, byteArrayOf(value))
        }

        @Throws(IOException::class)
        fun writeWithPadding(tag: Byte, value: Long, length: Int): ByteArray {
            // Throws IOException when value does not fit in length bytes.
            return write(tag, longToBytes(value, length))
        }

        fun writeUtf8(tag: Byte, value: String, maxLength: Int): ByteArray {
            val tempValue = value.toByteArray(Charsets.UTF_8)
            // Truncation is by bytes, not characters: maxLength 2 on "aé" keeps 'a' and only the
            // first byte of 'é'.
            val finalValue = ByteArray(if (tempValue.size > maxLength) maxLength else tempValue.size)
            for (i in finalValue.indices) {
                finalValue[i] = if (i < tempValue.size) tempValue[i] else 0
            }
            return write(tag, finalValue)
        }

        fun longToByteArray(value: Long, byteLength: Int): ByteArray {
            val byteArray = ByteArray(byteLength)
            ByteBuffer.wrap(byteArray).putLong(byteArray.size - Long.SIZE_BYTES, value)
            return byteArray
        }

        @Throws(IOException::class)
        fun longToBytes(value: Long, byteLength: Int): ByteArray {
            // Big-endian 8-byte form, e.g. 0x1234 gives 00 00 00 00 00 00 12 34.
            val ret = ByteBuffer.allocate(Long.SIZE_BYTES)
            ret.putLong(0, value)
            val result = ByteBuffer.allocate(byteLength)

            // Keeps the low bytes and requires the dropped high bytes to be zero: 0x1234 with
            // length 2 gives 12 34, 0x10000 throws. Negative values always throw here, since their
            // high bytes are 0xFF.
            if (byteLength < Long.SIZE_BYTES) {
                val diff = Long.SIZE_BYTES - byteLength
                for ((position, retByte) in ret.array().withIndex()) {
                    if (retByte.toInt() != 0 && position < diff)  {
                        throw IOException()
                    } else if(position < diff) {
                        continue
                    }
                    result.put(retByte)
                }
                return result.array()
            }
            return longToByteArray(value, byteLength)
        }
    }
}
