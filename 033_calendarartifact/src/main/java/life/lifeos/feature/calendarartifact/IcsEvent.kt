package life.lifeos.feature.calendarartifact

import life.lifeos.core.contracts.MailAddress

/**
 * An event in the shape a calendar needs.
 */
data class IcsEvent(
    val uid: String,
    val title: String,
    val time: EventTime,
    /** Null when absent. */
    val location: String?,
    val guests: List<MailAddress>,
    /** Null when there is no reminder. */
    val reminderMinutes: Long?,
)
