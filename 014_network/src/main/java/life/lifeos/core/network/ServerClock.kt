/*
 * Keeps one offset between local and server time. Each exchange wrapped in measuring updates it,
 * and every later now() call applies it.
 */
package life.lifeos.core.network

import java.time.Duration
import java.time.Instant
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

/**
 * The estimate of the server's time, taken from the `Date` header of the responses it measures:
 * the server time is set against the middle of the local send and receive instants.
 */
class ServerClock {
    /**
     * Volatile, so an offset written after one exchange is seen by now() on any thread.
     */
    @Volatile
    private var offset: Duration = Duration.ZERO

    /** The local time moved by the last measured offset. */
    fun now(): Instant = Instant.now() + offset

    /** Runs [exchange] and, when its response carries a readable `Date`, recalibrates the offset. */
    suspend fun measuring(exchange: suspend () -> HTTPResponse): HTTPResponse {
        val sent = Instant.now()
        val response = exchange()
        val received = Instant.now()
        val server = response.header("Date")?.let(::parsed) ?: return response
        // Example: sent at 10:00:00.000, received at 10:00:00.400 and Date 10:00:05 give a middle
        // of 10:00:00.200 and an offset of +4.8 s. A missing or unreadable Date returns before
        // this point and keeps the old offset.
        val middle = sent + Duration.between(sent, received).dividedBy(2)
        offset = Duration.between(middle, server)
        return response
    }

    private fun parsed(header: String): Instant? = try {
        ZonedDateTime.parse(header, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant()
    } catch (_: DateTimeParseException) {
        null
    }
}
