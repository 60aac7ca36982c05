/*
 * Turns a person's presence into localized wording. Online and recently use fixed keys, while
 * offline and unknown states fall back to last-seen text, which is chosen by comparing calendar
 * days in the formatter's time zone.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import java.time.Instant

/** Presence wording under localized template keys. */
fun TimeFormat.presence(presence: PersonPresence, now: Instant): String = when (val state = presence.state) {
    PresenceState.Online -> localizer.text(StringKeys.presenceOnline)
    PresenceState.Recently -> localizer.text(StringKeys.presenceRecently)
    PresenceState.Offline, is PresenceState.Unknown -> lastSeen(presence.lastSeenAt?.let(ServerDate::parse), now)
}

private fun TimeFormat.lastSeen(seenAt: Instant?, now: Instant): String {
    // With no last-seen time, the text says long ago rather than naming a day.
    if (seenAt == null) return localizer.text(StringKeys.presenceLongAgo)
    if (isSameDay(seenAt, now)) {
        return localizer.text(StringKeys.presenceToday, mapOf("time" to clock(seenAt)))
    }
    val seenDay = seenAt.atZone(timeZone).toLocalDate()
    val today = now.atZone(timeZone).toLocalDate()
    // Days are compared as local dates, so a person last seen at 23:50 reads as seen yesterday
    // when it is now 00:10 the next day.
    if (seenDay == today.minusDays(1)) {
        return localizer.text(StringKeys.presenceYesterday, mapOf("time" to clock(seenAt)))
    }
    return localizer.text(StringKeys.presenceDate, mapOf("date" to dayTitle(seenAt, now)))
}
