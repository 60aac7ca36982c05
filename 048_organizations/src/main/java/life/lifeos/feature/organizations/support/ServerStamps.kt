package life.lifeos.feature.organizations.support

import java.time.Instant
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.observability.Logger

// Renders a server-owned ISO stamp through [TimeFormat]; a stamp that fails to parse is logged
// and returned unchanged.
class ServerStamps(
    private val format: TimeFormat,
    private val logger: Logger,
    private val render: (TimeFormat, Instant) -> String = TimeFormat::stamp,
) {
    fun of(iso: String): String {
        // Null here means only that parsing failed, since render always returns a string.
        val formatted = ServerDate.parse(iso)?.let { render(format, it) }
        if (formatted != null) return formatted

        logger.warning(
            "server_date_unparsed",
            mapOf("value" to iso.take(LOGGED_LENGTH)),
        )
        // Callers still get something to display: the stamp exactly as the server sent it.
        return iso
    }

    private companion object {
        // Caps how much of an unparseable value goes into the log.
        const val LOGGED_LENGTH = 40
    }
}
