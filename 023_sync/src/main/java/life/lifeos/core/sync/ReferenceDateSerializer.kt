/*
 * Converts an Instant to and from a double of seconds counted from the reference epoch, keeping
 * sub-second precision as the fraction.
 */
package life.lifeos.core.sync

import java.time.Instant

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlin.math.floor
import kotlin.math.roundToLong

/**
 * Encodes an [Instant] as fractional seconds since 2001-01-01T00:00:00Z.
 */
object ReferenceDateSerializer : KSerializer<Instant> {
    private const val referenceEpochSecond = 978_307_200L

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("life.lifeos.ReferenceDate", PrimitiveKind.DOUBLE)

    override fun serialize(encoder: Encoder, value: Instant) {
        // Nanoseconds are always non-negative, so the fraction is added on top of the whole
        // seconds; one and a half seconds after the reference encodes as 1.5.
        encoder.encodeDouble(value.epochSecond - referenceEpochSecond + value.nano / 1_000_000_000.0)
    }

    override fun deserialize(decoder: Decoder): Instant {
        val seconds = decoder.decodeDouble()
        // floor rather than truncation keeps the nanosecond part non-negative for times before the
        // reference: -1.25 gives whole -2 and 750000000 nanos; rounding up to 1000000000 nanos is
        // carried into the seconds by ofEpochSecond.
        val whole = floor(seconds)
        return Instant.ofEpochSecond(
            referenceEpochSecond + whole.toLong(),
            ((seconds - whole) * 1_000_000_000.0).roundToLong(),
        )
    }
}
