package life.lifeos.feature.locationartifact

import life.lifeos.core.artifacts.LocationPin
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * The location card's precomputed, localized presentation strings, so the composable reads
 * names rather than resolving them itself. Without a pin label the title falls back to a
 * localized string key, never an English string.
 */
class LocationCardText(pin: LocationPin, format: TimeFormat) {
    private val latitude = LocationPin.degrees(pin.latitude)
    private val longitude = LocationPin.degrees(pin.longitude)
    val title: String = pin.label ?: format.localizer.text(StringKeys.conversationArtifactsLocationCardTitle)
    val coordinates: String = pin.coordinates
    /**
     * Null unless the pin is marked approximate, so the card can omit the line.
     */
    val approximate: String? =
        format.localizer.text(StringKeys.conversationArtifactsLocationApproximate).takeIf { pin.approximate }
    val captured: String? =
        pin.capturedAt?.let {
            format.localizer.text(StringKeys.conversationArtifactsLocationCaptured, mapOf("time" to format.shortStamp(it)))
        }
    /**
     * Built from title, so unlabeled pins still get a named link.
     */
    val openLabel: String =
        format.localizer.text(StringKeys.conversationArtifactsLocationOpenMap, mapOf("name" to title))
    /**
     * The marker (mlat/mlon) and the map centre share the same formatted degrees; 17 is the
     * OpenStreetMap zoom level.
     */
    val mapAddress: String =
        "https://www.openstreetmap.org/?mlat=$latitude&mlon=$longitude#map=17/$latitude/$longitude"
}
