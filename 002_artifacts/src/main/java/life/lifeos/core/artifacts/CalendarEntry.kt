package life.lifeos.core.artifacts

/** One calendar event. */
data class CalendarEntry(
    val title: String,
    val startMillis: Long,
    val endMillis: Long?,
    val allDay: Boolean,
    val location: String?,
)
