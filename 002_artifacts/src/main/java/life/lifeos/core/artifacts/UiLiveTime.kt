package life.lifeos.core.artifacts

import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException

/**
 * Parses an ISO-8601 offset timestamp to an [Instant]. Null when the text is missing or not a parseable offset
 * date-time.
 */
object UiLiveTime {

    fun of(text: String?): Instant? = text?.let {
        try {
            // Text without an offset fails to parse and yields null.
            OffsetDateTime.parse(it).toInstant()
        } catch (e: DateTimeParseException) {
            // Only parse errors map to null; other exceptions propagate.
            null
        }
    }
}
