/*
 * Builds the calendar action rows for artifact cards. Each composable remembers a suspend reader
 * that decodes the card payload, up to maxSchemaVersion, into a face, then wraps a CalendarActions
 * router in an ArtifactTemplateRow. The event row also tracks an added flag and hosts an editor
 * that the router opens through its edit callback. The day row instead passes the current time
 * zone and a null edit sender.
 */
package life.lifeos.feature.calendarartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactTemplateRow
import life.lifeos.core.contracts.CalendarDayArtifact
import life.lifeos.core.contracts.CalendarEventArtifact
import life.lifeos.core.featurekit.rememberTimeFormat

@Composable
fun eventTemplateRow(
    context: ArtifactCardContext,
    edits: EventEditSender,
    maxSchemaVersion: Int,
): ArtifactTemplateRow {
    val scope         = rememberCoroutineScope()
    // Keyed on context so the same lambda survives recomposition; a new instance would restart
    // produceState and rebuild the row.
    val read          = remember(context) {
        suspend {
            context.payload(CalendarEventArtifact.serializer(), maxSchemaVersion)
                ?.let(CalendarEventFace::of)
        }
    }
    // Stays false while loading, or when read returns null because the payload is missing or
    // undecodable.
    val added         by produceState(initialValue = false, read) { value = read()?.added ?: false }
    var editing       by remember { mutableStateOf<CalendarEventFace?>(null) }

    EventEditor(
        editing = editing,
        origin = context.origin,
        edits = edits,
        onDismiss = { editing = null },
    )

    // Including added rebuilds the router once the read finishes, so its actions see the loaded
    // flag.
    return remember(context, read, added) {
        val router = CalendarActions(
            origin = context.origin,
            tools = CalendarTools(context.services.presenter, edits),
            scope = scope,
        )

        ArtifactTemplateRow(
            set = ArtifactActionSet.CalendarEvent,
            target = router.event(read = read, added = added, edit = { editing = it }),
        )
    }
}

@Composable
fun dayTemplateRow(
    context: ArtifactCardContext,
    maxSchemaVersion: Int,
): ArtifactTemplateRow {
    val scope = rememberCoroutineScope()
    val zone  = rememberTimeFormat().timeZone
    val read  = remember(context) {
        suspend {
            context.payload(CalendarDayArtifact.serializer(), maxSchemaVersion)
                ?.let(CalendarDayFace::of)
        }
    }

    // A time zone change produces a new router.
    return remember(context, read, zone) {
        val router = CalendarActions(
            origin = context.origin,
            tools = CalendarTools(context.services.presenter, null),
            scope = scope,
        )
        ArtifactTemplateRow(
            set = ArtifactActionSet.CalendarDay,
            target = router.day(read = read, zone = zone),
        )
    }
}
