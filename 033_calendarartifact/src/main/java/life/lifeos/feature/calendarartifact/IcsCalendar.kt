package life.lifeos.feature.calendarartifact

import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import life.lifeos.core.contracts.MailAddress

/**
 * Writes [IcsEvent]s as a single RFC 5545 `VCALENDAR`.
 *
 * UTF-8 throughout. Lines are folded at 75 octets with CRLF breaks.
 */
object IcsCalendar {
    private const val BREAK = "\r\n"
    private const val LINE_OCTETS = 75

    /** Timed values are written in UTC. */
    private val stamp: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC)
    private val date: DateTimeFormatter = DateTimeFormatter.BASIC_ISO_DATE

    fun document(events: List<IcsEvent>): String {
        val lines = buildList {
            add("BEGIN:VCALENDAR")
            add("VERSION:2.0")
            add("PRODID:-//LifeOS//Calendar Artifact//EN")
            add("CALSCALE:GREGORIAN")
            add("METHOD:PUBLISH")
            events.forEach { addAll(event(it)) }
            add("END:VCALENDAR")
        }
        // Folding runs after assembly so escaped text is measured too; every resulting line, the
        // last included, ends with CRLF.
        return lines.flatMap { fold(it) }.joinToString(separator = "") { it + BREAK }
    }

    private fun event(event: IcsEvent): List<String> = buildList {
        add("BEGIN:VEVENT")
        add("UID:${escape(event.uid)}@artifact.example")
        add("DTSTAMP:${stampOf(event.time)}")
        when (val time = event.time) {
            is EventTime.Timed -> {
                add("DTSTART:${stamp.format(time.start)}")
                time.end?.let { add("DTEND:${stamp.format(it)}") }
            }
            is EventTime.AllDay -> {
                // An all-day DTEND is exclusive; without one the event lasts a single day.
                add("DTSTART;VALUE=DATE:${date.format(time.start)}")
                add("DTEND;VALUE=DATE:${date.format(time.endExclusive ?: time.start.plusDays(1))}")
            }
        }
        add("SUMMARY:${escape(event.title)}")
        event.location?.let { add("LOCATION:${escape(it)}") }
        event.guests.forEach { add(attendee(it)) }
        // Negative reminders are dropped; zero gives TRIGGER:-PT0M, an alarm at the start.
        event.reminderMinutes?.takeIf { it >= 0 }?.let { minutes ->
            add("BEGIN:VALARM")
            add("ACTION:DISPLAY")
            add("TRIGGER:-PT${minutes}M")
            // A DISPLAY alarm requires a DESCRIPTION.
            add("DESCRIPTION:${escape(event.title)}")
            add("END:VALARM")
        }
        add("END:VEVENT")
    }

    /** DTSTAMP is taken from the event start; an all-day event anchors to 00:00Z. */
    private fun stampOf(time: EventTime): String = when (time) {
        is EventTime.Timed -> stamp.format(time.start)
        is EventTime.AllDay -> stamp.format(time.start.atStartOfDay(ZoneOffset.UTC))
    }

    private fun attendee(guest: MailAddress): String {
        // Double quotes are removed because CN is wrapped in quotes; a null or blank name leaves
        // CN out.
        val name = guest.name?.takeIf { it.isNotBlank() }?.replace("\"", "")
        val cn = name?.let { ";CN=\"$it\"" }.orEmpty()
        return "ATTENDEE$cn:mailto:${guest.address}"
    }

    /**
     * RFC 5545 TEXT escaping of backslash, the list separators and newline;
     * carriage returns are dropped.
     */
    internal fun escape(text: String): String = buildString {
        for (char in text) {
            when (char) {
                '\\' -> append("\\\\")
                ';' -> append("\\;")
                ',' -> append("\\,")
                '\n' -> append("\\n")
                '\r' -> Unit
                else -> append(char)
            }
        }
    }

    /**
     * Folds a content line to [LINE_OCTETS] *octets*, breaking only between code
     * points so no UTF-8 sequence is split across a fold.
     */
    internal fun fold(line: String): List<String> {
        val out = mutableListOf<String>()
        val current = StringBuilder()
        var octets = 0
        var index = 0
        while (index < line.length) {
            val codePoint = line.codePointAt(index)
            // Width is counted in UTF-8 octets, not chars, so 'é' counts 2 and an emoji counts 4.
            val encoded = String(Character.toChars(codePoint)).toByteArray(Charsets.UTF_8)
            // The first line may hold 75 octets. A continuation holds 74 after its leading space,
            // so every physical line stays at 75: a 200-octet ASCII line folds as 75, then 74,
            // then 51.
            val limit = if (out.isEmpty()) LINE_OCTETS else LINE_OCTETS - 1 // continuation leads with a space
            if (octets + encoded.size > limit) {
                out.add(current.toString())
                current.setLength(0)
                current.append(' ')
                octets = 0
            }
            current.appendCodePoint(codePoint)
            octets += encoded.size
            // A supplementary character spans two chars, so the index advances by the code point's
            // char count rather than by one.
            index += Character.charCount(codePoint)
        }
        // The remainder is always added, so an empty input still yields one empty line.
        out.add(current.toString())
        return out
    }
}
