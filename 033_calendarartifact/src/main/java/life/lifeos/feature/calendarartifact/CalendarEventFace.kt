/*
 * Turns both calendar event shapes, the artifact and the contract event, into one display model,
 * CalendarEventFace. Both public builders feed their fields through a single private builder that
 * checks title, reminder and time. Each public builder then copies its own tone and added flag
 * onto the result, and only the artifact path also copies its calendar name. Any failed check
 * yields null instead of a face.
 */
package life.lifeos.feature.calendarartifact

import life.lifeos.core.contracts.CalendarEvent
import life.lifeos.core.contracts.CalendarEventArtifact
import life.lifeos.core.contracts.CalendarEventTone
import life.lifeos.core.contracts.MailAddress

data class CalendarEventFace(
    val title: String,
    val time: EventTime,
    val location: String?,
    val attendees: Int,
    val reminderMinutes: Long?,
    val tone: CalendarEventTone?,
    val added: Boolean,
    val guests: List<MailAddress> = emptyList(),
    val calendar: String? = null,
) {
    companion object {
        /**
         * added is true exactly when eventId is non-null, and a blank calendar name is stored as
         * null.
         */
        fun of(event: CalendarEventArtifact): CalendarEventFace? =
            of(EventFields(event.title, event.startsAt, event.endsAt, event.allDay), event.location, event.attendees, event.reminderMinutes)
                ?.copy(tone = event.tone, added = event.eventId != null, calendar = event.calendar?.takeIf { it.isNotBlank() })

        /**
         * Here calendar stays at its null default.
         */
        fun of(event: CalendarEvent): CalendarEventFace? =
            of(EventFields(event.title, event.startsAt, event.endsAt, event.allDay), event.location, event.attendees, event.reminderMinutes)
                ?.copy(tone = event.tone, added = event.eventId != null)

        private fun of(
            fields: EventFields,
            location: String?,
            attendees: List<MailAddress>?,
            reminderMinutes: Long?,
        ): CalendarEventFace? {
            // A reminder of 0 minutes passes this check, while -5 returns null.
            if (fields.title.isBlank() || (reminderMinutes != null && reminderMinutes < 0)) return null
            val time = EventTime.of(fields.startsAt, fields.endsAt, fields.allDay) ?: return null
            return CalendarEventFace(
                title = fields.title,
                time = time,
                // A blank location is treated as absent.
                location = location?.takeIf { it.isNotBlank() },
                attendees = attendees?.size ?: 0,
                reminderMinutes = reminderMinutes,
                tone = null,
                added = false,
                guests = attendees ?: emptyList(),
                calendar = null,
            )
        }
    }
}
