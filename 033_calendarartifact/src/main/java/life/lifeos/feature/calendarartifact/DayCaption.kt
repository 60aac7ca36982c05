package life.lifeos.feature.calendarartifact

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * The short caption line for a day face: the day's event count and
 * calendar name.
 */
object DayCaption {
    fun of(
        face: CalendarDayFace,
        localizer: Localizer,
    ): String {
        // An empty day names only the calendar.
        if (face.events.isEmpty()) return face.calendar.orEmpty()
        // The count is localized once and then used in either caption shape.
        val events =
            localizer.text(
                StringKeys.nativeArtifactsCalendarEvents,
                mapOf("count" to face.events.size),
            )
        // With events but no calendar name, the caption holds the count alone, wrapped in the
        // day-caption text.
        val calendar = face.calendar ?: return localizer.text(
            StringKeys.nativeArtifactsCalendarDayCaption,
            mapOf("events" to events),
        )
        return ArtifactCaption.pair(calendar, events, localizer)
    }
}
