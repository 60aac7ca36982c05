package life.lifeos.core.telegram

import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

/** The wire form of a Telegram send-at value: an ISO-8601 instant in UTC, whole seconds. */
object TelegramSendAt {

    /** The instant, as a send-at value. Sub-second precision is truncated. */
    fun of(instant: Instant): String =
        DateTimeFormatter.ISO_INSTANT.format(instant.truncatedTo(ChronoUnit.SECONDS))
}
