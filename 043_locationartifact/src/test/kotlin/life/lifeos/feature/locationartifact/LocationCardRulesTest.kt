/*
 * Checks the text a location card derives from a decoded pin: title, coordinates, approximate
 * note, open-link label, map address and capture stamp. It also checks that a pin the decoder
 * rejects becomes a fallback and never a card. Pins are decoded with the renderer's maximum schema
 * version and read with a time format on a fixed UTC clock.
 */
package life.lifeos.feature.locationartifact

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import life.lifeos.core.artifacts.FallbackReason
import life.lifeos.core.artifacts.LocationPayload
import life.lifeos.core.artifacts.LocationPin
import life.lifeos.core.artifacts.StructuredPayload
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.CatalogLocale
import life.lifeos.core.strings.Localizer

class LocationCardRulesTest {
    private val format = TimeFormat(Localizer(CatalogLocale.En), object : TimeEnvironment {
        override fun now(): Instant = Instant.parse("2030-04-09T08:00:00Z")
        override val zone: ZoneId = ZoneOffset.UTC
        override val uses24HourClock: Boolean? = true
    })

    /** The payload as the card's loader decodes it for [LocationRenderer]. */
    private fun decode(json: String) =
        StructuredPayload.decode(LocationPayload.pins, json.encodeToByteArray(), LocationRenderer.maxSchemaVersion)

    /**
     * Fails the test unless the JSON decodes to a pin.
     */
    private fun pin(json: String): LocationPin = assertIs<StructuredPayload.Outcome.Decoded<LocationPin>>(decode(json)).payload

    @Test
    fun aPinCardNamesThePlaceAndLinksItsMap() {
        val text = LocationCardText(pin("""{"schemaVersion":2,"latitude":52.52,"longitude":13.405,"label":"Office",
            "approximate":true,"capturedAt":"2030-04-09T07:30:00Z","source":"device"}"""), format)
        assertEquals("Office", text.title)
        // Coordinates are printed with five decimals, so 52.52 becomes 52.52000.
        assertEquals("52.52000, 13.40500", text.coordinates)
        assertEquals("Approximate location", text.approximate)
        assertEquals("Open Office on the map", text.openLabel)
        // The map link puts the same five-decimal coordinates in the query and in a zoom-17
        // fragment.
        assertEquals("https://www.openstreetmap.org/?mlat=52.52000&mlon=13.40500#map=17/52.52000/13.40500", text.mapAddress)
        // The capture stamp is the format's short stamp of capturedAt, behind a fixed prefix.
        assertEquals("Recorded ${format.shortStamp(Instant.parse("2030-04-09T07:30:00Z"))}", text.captured)

        // A first-schema pin without a label is named by the card and is never approximate.
        val plain = LocationCardText(pin("""{"schemaVersion":1,"latitude":-33.9,"longitude":18.4,"label":" ","capturedAt":"2030-04-09T07:30:00Z"}"""), format)
        // A blank label counts as no label, so the generic name is used, and that name also fills
        // the open-link label.
        assertEquals("Location", plain.title)
        assertNull(plain.approximate)
        assertEquals("Open Location on the map", plain.openLabel)

        // A pin that can't be placed falls back instead of drawing a card.
        assertEquals(FallbackReason.PayloadInvalid, assertIs<StructuredPayload.Outcome.Fallback>(decode("""{"schemaVersion":1,"latitude":1,"longitude":2}""")).reason)
    }
}
