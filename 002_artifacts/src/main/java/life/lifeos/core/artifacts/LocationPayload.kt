/*
 * Writes location artifacts in the legacy version 1 shape or, when asked, the version 2 shape, and
 * reads either back into a LocationPin. The pins strategy looks at schemaVersion in the raw JSON
 * object to pick the version 2 or version 1 decoder. It then turns any rejected pin into a
 * SerializationException.
 */
package life.lifeos.core.artifacts

import java.time.Instant
import java.time.format.DateTimeFormatter
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.intOrNull
import life.lifeos.core.contracts.LocationArtifact
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.format.ServerDate

object LocationPayload {

    const val mime = "application/vnd.lifeos.location+json"

    const val fileName = "location.json"

    const val schemaVersion = 2

    const val V2_FLAG = "locationCardV2"

    /**
     * The v2 flag picks the shape. Version 1 always needs a timestamp, so a card without
     * capturedAt is stamped with sentAt.
     */
    fun encoded(card: LocationCard, v2: Boolean, sentAt: Instant): ByteArray =
        if (v2) {
            LocationCardV2.encoded(card)
        } else {
            contractJson.encodeToString(
                LocationArtifact.serializer(),
                LocationArtifact(
                    schemaVersion = 1,
                    latitude = card.latitude,
                    longitude = card.longitude,
                    label = card.label?.takeIf(String::isNotBlank),
                    capturedAt = DateTimeFormatter.ISO_INSTANT
                        .format(card.capturedAt ?: sentAt),
                )
            ).encodeToByteArray()
        }

    /**
     * A version 1 pin needs schemaVersion 1, finite coordinates and a parseable capturedAt; a
     * missing or unparseable timestamp makes the whole pin null.
     */
    fun pin(stored: LocationArtifact): LocationPin? =
        if (stored.schemaVersion != 1L ||
            !stored.latitude.isFinite() ||
            !stored.longitude.isFinite()
        ) {
            null
        } else {
            LocationPin(
                latitude = stored.latitude,
                longitude = stored.longitude,
                label = stored.label,
                capturedAt = stored.capturedAt?.let(ServerDate::parse) ?: return null,
            )
        }

    val pins: DeserializationStrategy<LocationPin> = object : DeserializationStrategy<LocationPin> {

        override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor

        override fun deserialize(decoder: Decoder): LocationPin {
            val json = decoder as? JsonDecoder
                ?: throw SerializationException("location payload is read only from JSON")
            val element = json.decodeJsonElement() as? JsonObject
                ?: throw SerializationException("location payload is not an object")
            // intOrNull gives null for a missing or non-integer value. Any version other than 2,
            // including a missing one, goes to the version 1 decoder, where pin rejects it unless
            // the decoded version is 1.
            val version = (element["schemaVersion"] as? JsonPrimitive)?.intOrNull

            // Either branch can yield null; the trailing elvis turns that into a
            // SerializationException, so callers see one failure type.
            return if (version == schemaVersion) {
                LocationCardV2.pin(
                    json.json.decodeFromJsonElement(
                        LocationArtifactV2.serializer(),
                        element,
                    )
                )
            } else {
                pin(json.json.decodeFromJsonElement(LocationArtifact.serializer(), element))
            } ?: throw SerializationException("location payload is not a valid pin")
        }
    }
}
