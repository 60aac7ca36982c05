/*
 * Converts location cards into the version 2 JSON artifact and checks stored version 2 artifacts
 * back into pins. Encoding quietly drops out-of-range values. Decoding rejects a wrong schema,
 * non-finite coordinates or an unreadable timestamp.
 */
package life.lifeos.core.artifacts

import java.time.format.DateTimeFormatter
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.format.ServerDate

object LocationCardV2 {

    const val SCHEMA: Int = 2

    private const val MAX_ACCURACY_METERS = 100_000.0

    fun encoded(card: LocationCard): ByteArray {
        val device = card.source == LocationSource.Device

        return contractJson.encodeToString(
            LocationArtifactV2.serializer(),
            LocationArtifactV2(
                latitude = card.latitude,
                longitude = card.longitude,
                accuracy = card.accuracy?.takeIf {
                    // Accuracy that is NaN, infinite or outside 0 to 100,000 metres becomes null
                    // instead of failing: 35.0 stays, while -5.0 or 250,000.0 is dropped.
                    it.isFinite() && it >= 0.0 && it <= MAX_ACCURACY_METERS
                },
                label = card.label?.takeIf(String::isNotBlank),
                source = card.source.wire,
                approximate = card.approximate,
                capturedAt = if (device) {
                    // Only device fixes carry a capture time; other sources write null even when
                    // the card has one.
                    card.capturedAt?.let(DateTimeFormatter.ISO_INSTANT::format)
                } else {
                    null
                },
            )
        ).encodeToByteArray()
    }

    fun pin(stored: LocationArtifactV2): LocationPin? =
        if (stored.schemaVersion != SCHEMA.toLong() ||
            !stored.latitude.isFinite() ||
            !stored.longitude.isFinite()
        ) {
            null
        } else {
            // A capturedAt that is present but unparseable returns null from pin itself, while an
            // absent one just leaves the pin undated.
            LocationPin(
                latitude = stored.latitude,
                longitude = stored.longitude,
                label = stored.label,
                capturedAt = stored.capturedAt
                    ?.let { ServerDate.parse(it) ?: return null },
                approximate = stored.approximate,
            )
        }
}
