package life.lifeos.feature.calendarartifact

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Where an event takes place and who comes, as one caption.
 */
object EventPlace {

    /** Where the event sits, or `null` when it carries neither a place nor guests. */
    fun of(face: CalendarEventFace, localizer: Localizer): String? {
        // A count of zero or less means no guests.
        val guests = face.attendees
            ?.takeIf { it > 0 }
            ?.let { localizer.text(StringKeys.conversationGroupCallParticipants, mapOf("count" to it)) }

        val location = face.location
        // Both present become one paired caption; otherwise whichever exists, or null when
        // neither.
        return when {
            location != null && guests != null -> ArtifactCaption.pair(location, guests, localizer)
            else -> location ?: guests
        }
    }
}
