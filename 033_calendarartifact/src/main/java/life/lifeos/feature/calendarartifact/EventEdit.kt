package life.lifeos.feature.calendarartifact

/**
 * A reviewed set of edits ready to leave the editor.
 */
data class EventEdit(
    val title: String,
    val time: EditedTime,
    val location: String,
    val description: String,
)
