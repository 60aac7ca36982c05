package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.featurekit.rememberTimeFormat

/** The event editor sheet; shows nothing without an event to edit or a sender. */
@Composable
internal fun EventEditor(
    editing: CalendarEventFace?,
    origin: ArtifactViewing,
    edits: EventEditSender?,
    onDismiss: () -> Unit,
) {
    // Both guards return before any remember call, so a missing event or sender renders nothing.
    val current = editing ?: return
    val sender = edits ?: return
    // One zone both builds the form and goes to the sheet, so they agree on event times.
    val zone = rememberTimeFormat().timeZone
    val form = EventForm.of(current, zone)
    EventEditorSheet(
        form = form,
        zone = zone,
        submit =
            remember(current, origin, sender) {
                { edit -> sender.send(origin.roomId, current.title, edit) }
            },
        onDismiss = onDismiss,
    )
}
