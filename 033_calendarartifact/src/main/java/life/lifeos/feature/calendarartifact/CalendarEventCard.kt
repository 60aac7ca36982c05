/*
 * Composes the card for one calendar event. A headline is built from the face's title and optional
 * calendar caption, and CalendarActions supplies the card's actions; both go into an
 * ArtifactFrameSpec for ArtifactCardFrame. Inside the frame, a date tile sits beside a column with
 * the time, the place and the reminder. Edit requests pass through local state: the edit callback
 * stores the chosen face, EventEditor receives it, and dismissing clears it. The date tile and the
 * facts column both use the one TimeFormat from rememberTimeFormat.
 */
package life.lifeos.feature.calendarartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import java.time.LocalDate

import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.designsystem.CalendarDateTile
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/** The `calendar_event` card — a date tile beside the event's time, place and reminder,
 *  with the calendar caption in the headline, framed by ArtifactCardFrame. Edit opens
 *  the event editor for the chosen event. */
@Composable
fun CalendarEventView(face: CalendarEventFace, origin: ArtifactViewing, tools: CalendarTools) {
    val format = rememberTimeFormat()
    // When face.calendar is null, caption is null, and orEmpty on the next line passes an empty
    // caption instead.
    val caption = face.calendar?.let { text(StringKeys.nativeArtifactsCalendarEventCaption, mapOf("calendar" to it)) }
    val headline = ArtifactHeadline(mark = IconName.CALENDAR, title = face.title, caption = caption.orEmpty())

    // Passed to CalendarActions; this scope lasts only as long as this composable stays in the
    // composition.
    val scope = rememberCoroutineScope()
    // Holds the event chosen for editing. Null means no edit is in progress, and edit sets it.
    var editing by remember { mutableStateOf<CalendarEventFace?>(null) }
    // The spec is rebuilt only when a key changes. headline is a new object on every
    // recomposition, so the cache holds only if ArtifactHeadline compares equal by value. The read
    // lambda returns the face captured when the spec was built.
    val spec = remember(origin, face, headline, tools) {
        ArtifactFrameSpec(
            CalendarActions(origin, tools, scope).event(read = { face }, added = face.added, edit = { editing = it }),
            headline,
            ArtifactActionSet.CalendarEvent,
        )
    }
    val edits = tools.edits
    // EventEditor is composed on every pass, even while editing is null. onDismiss resets the
    // state to null.
    EventEditor(editing = editing, origin = origin, edits = edits, onDismiss = { editing = null })

    // The semantics modifier gives accessibility services the event title. The cover is left
    // empty.
    ArtifactCardFrame(spec, Modifier.semantics { contentDescription = face.title }, cover = {}) {
        Row(
            modifier = Modifier.fillMaxWidth()
                .padding(start = Spacing.step3, end = Spacing.step3, bottom = Spacing.step3),
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Whichever day face.time.day returns for this format is the one the tile shows.
            DateTile(face.time.day(format), format)
            // weight(1f) gives the facts column all the width left after the tile and spacing.
            EventFacts(face, format, Modifier.weight(1f))
        }
    }
}

/** Month badge and day of month for the event's day. */
@Composable
private fun DateTile(day: LocalDate, format: TimeFormat) {
    // The day is not zero-padded, so March 7 shows as 7.
    CalendarDateTile(month = format.monthBadge(day), day = day.dayOfMonth.toString())
}

/**
 * Shows the time first. The place and reminder rows are added only when they are non-null, so the
 * column can hold one, two or three lines.
 */
@Composable
private fun EventFacts(face: CalendarEventFace, format: TimeFormat, modifier: Modifier) {
    val localizer = LocalLocalizer.current
    val place = EventPlace.of(face, localizer)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.section), horizontalAlignment = Alignment.Start) {
        LifeOSText(face.time.text(format, localizer), style = TextStyle.TitleS, color = Palette.ink)
        place?.let { LifeOSText(it, style = TextStyle.BodyS, color = Palette.inkSecondary) }
        // A reminder of 15 minutes passes count 15 into the localized reminder string.
        face.reminderMinutes?.let { minutes ->
            LifeOSText(text(StringKeys.nativeArtifactsCalendarReminder, mapOf("count" to minutes)), style = TextStyle.BodyS, color = Palette.inkSecondary)
        }
    }
}
