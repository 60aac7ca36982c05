package life.lifeos.core.format

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

object ServerDate {
    /**
     * Parses a server wire timestamp (ISO-8601 date-time with an offset) to an absolute instant.
     * Returns `null` for a blank or unparseable value.
     */
    fun parse(value: String): Instant? =
        try {
            // An offset is required, so a timestamp without one fails here and yields null, as
            // does blank input.
            OffsetDateTime.parse(value).toInstant()
        } catch (_: DateTimeParseException) {
            null
        }
}
