package life.lifeos.feature.calendarartifact

/**
 * The event as typed, before anything is decided about it.
 */
internal class EventFields(
    val title: String,
    val startsAt: String,
    val endsAt: String?,
    val allDay: Boolean?,
)
