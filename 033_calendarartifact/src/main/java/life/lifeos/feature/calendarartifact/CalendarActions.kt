package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactAction
import life.lifeos.core.artifacts.ArtifactActionTarget
import life.lifeos.core.artifacts.ArtifactExport
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.artifacts.GeneratedFile
import life.lifeos.core.artifacts.addToCalendar
import life.lifeos.core.artifacts.openCalendarDay
import life.lifeos.core.featurekit.rememberTimeFormat

/**
 * Builds the action targets for a viewed calendar artifact. It names the held artifact once, so
 * each factory below needs only a way to read the current face.
 */
public class CalendarActions internal constructor(
  private val origin: ArtifactViewing,
  private val tools: CalendarTools,
  private val scope: CoroutineScope,
) {

  /**
   * An event's target: "Add to Calendar" hands the event and its file to the presenter, and
   * "Share" builds the event's file. "Edit event" joins them only when the tools carry edits.
   * When [added] is set, "Add to Calendar" is marked unfit, as already done.
   */
  public fun event(
    read: suspend () -> CalendarEventFace?,
    added: Boolean,
    edit: (CalendarEventFace) -> Unit,
  ): ArtifactActionTarget {
    // The id is read once when the target is built, and every action and export below reuses it.
    val id = origin.artifact.id
    val actions = buildMap<ArtifactAction, () -> Unit> {
      put(ArtifactAction.AddToCalendar) {
        scope.launch {
          // The face is read when the action runs, not when the target is built. A null read drops
          // the tap without reaching the presenter.
          val face = read() ?: return@launch
          tools.presenter
            ?.addToCalendar(CalendarExports.entry(face), CalendarExports.file(face, id))
        }
      }
      // Without edits the key is left out of the map, so the action is never offered.
      if (tools.edits != null) put(ArtifactAction.EditEvent) {
        scope.launch { read()?.let(edit) }
      }
    }
    val exports = mapOf<ArtifactAction, ArtifactExport>(
      ArtifactAction.Share to object : ArtifactExport {
        // This runs only when sharing is asked for, and gives null once the face can no longer be
        // read.
        override suspend fun build(): GeneratedFile? =
          read()?.let { CalendarExports.file(it, id) }
      },
    )
    return ArtifactActionTarget(
      origin = origin,
      handlers = actions,
      exports = exports,
      unfit = if (added) setOf(ArtifactAction.AddToCalendar) else emptySet(),
    )
  }

  /**
   * A day's target: "Open Calendar" opens the presenter on that day, together with a file built
   * from the day face.
   */
  public fun day(read: suspend () -> CalendarDayFace?, zone: ZoneId): ArtifactActionTarget {
    val id = origin.artifact.id
    return ArtifactActionTarget(
      origin = origin,
      handlers = mapOf<ArtifactAction, () -> Unit>(
        ArtifactAction.OpenCalendar to {
          scope.launch {
            val day = read() ?: return@launch
            // A missing presenter makes this a no-op. The date is turned into millis using the
            // caller's zone.
            tools.presenter?.openCalendarDay(CalendarExports.dayMillis(day.date, zone), CalendarExports.dayFile(day, id))
          }
        },
      ),
    )
  }
}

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
        initial = form,
        zone = zone,
        submission =
            remember(current, origin, sender) {
                EditSubmission { edit -> sender.send(origin.roomId, current.title, edit) }
            },
        onDismiss = onDismiss,
    )
}
