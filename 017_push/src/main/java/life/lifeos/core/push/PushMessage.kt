package life.lifeos.core.push

import java.net.URI
import java.net.URISyntaxException
import java.time.Instant
import java.time.format.DateTimeParseException

/**
 * Null, non-numbers, zero and negatives all give null: "7" gives 7, "0" and "-3" give null.
 */
internal fun topicOf(value: String?): Long? = value?.toLongOrNull()?.takeIf { it > 0 }

internal fun instantOrNull(value: String): Instant? =
    try {
        Instant.parse(value)
    } catch (_: DateTimeParseException) {
        null
    }

internal fun uriOrNull(value: String): URI? =
    try {
        URI(value)
    } catch (_: URISyntaxException) {
        null
    }
