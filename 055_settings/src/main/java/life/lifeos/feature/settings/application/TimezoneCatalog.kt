package life.lifeos.feature.settings.application

import java.time.DateTimeException
import java.time.ZoneId

/**
 * Every timezone id this screen offers, built once and read from the picker as the user types.
 *
 * The list always contains [UTC] and the [deviceZone], sorted and without duplicates.
 */
class TimezoneCatalog(
    zones: Collection<String>,
    val deviceZone: String,
) {
    /**
     * toSortedSet drops duplicates, so a device zone already in the list appears once. It sorts by
     * case-sensitive string order.
     */
    val zones: List<String> =
        (zones + UTC + deviceZone)
            .toSortedSet()
            .toList()

    /** The ids [query] leaves, in the catalog's own order; underscores also match spaces. */
    fun shown(query: String): List<String> {
        // A blank or whitespace-only query shows the whole catalog.
        val needle = query.trim()
        return if (needle.isEmpty()) {
            zones
        } else {
            // The second check lets "new york" find America/New_York. Both checks ignore case.
            zones.filter { id -> id.contains(needle, true) || id.replace('_', ' ').contains(needle, true) }
        }
    }

    companion object {
        const val UTC = "UTC"

        /** The `settings_changed` error code. */
        const val CHANGED_CODE = "settings_changed"

        /** Parses [raw] as a zone id, or null when `ZoneId.of` rejects it. */
        fun zoneId(raw: String): ZoneId? =
            try {
                ZoneId.of(raw)
            } catch (unknown: DateTimeException) {
                // ZoneRulesException is a DateTimeException, so unknown regions and malformed ids
                // both give null.
                null
            }

        /** The JVM's own catalog and the device's zone. */
        fun system(): TimezoneCatalog =
            TimezoneCatalog(
                zones = ZoneId.getAvailableZoneIds(),
                deviceZone = ZoneId.systemDefault().id,
            )
    }
}
