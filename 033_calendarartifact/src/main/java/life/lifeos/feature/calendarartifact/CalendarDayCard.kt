package life.lifeos.feature.calendarartifact

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.artifacts.ArtifactActionSet
import life.lifeos.core.artifacts.ArtifactCardFrame
import life.lifeos.core.artifacts.ArtifactFrameSpec
import life.lifeos.core.artifacts.ArtifactHeadline
import life.lifeos.core.artifacts.ArtifactViewing
import life.lifeos.core.contracts.CalendarEventTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.InlineCardShape
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * The inline calendar-day artifact — an `ArtifactCardFrame` carrying one
 * day's schedule as a plain, stacked list of event plates: just a `Column`
 * of plates, cross-axis stretched, left-aligned. Raw values travel as typed
 * fields off the face; words pass localized resources.
 */
@Composable
fun CalendarDayView(
    face: CalendarDayFace,
    origin: ArtifactViewing,
    tools: CalendarTools,
) {
    val format = rememberTimeFormat()
    val localizer = LocalLocalizer.current
    // One EventClock per composition, so every plate formats its time with the same format and
    // localizer.
    val clock = EventClock(format, localizer)
    val headline = ArtifactHeadline(
        mark = IconName.CALENDAR,
        title = format.weekdayDayMonth(face.date),
        caption = DayCaption.of(face, localizer),
    )
    // Actions launched through this scope are cancelled when the card leaves composition.
    val scope = rememberCoroutineScope()
    // Keyed on face so that read, which returns the captured face, always hands back the day
    // currently shown. Scope is not a key, because it stays the same for the life of the
    // composition.
    val spec = remember(origin, face, headline, tools) {
        ArtifactFrameSpec(
            target = CalendarActions(origin, tools, scope).day(
                read = { face },
                zone = format.timeZone,
            ),
            headline = headline,
            actions = ArtifactActionSet.CalendarDay,
        )
    }
    ArtifactCardFrame(spec = spec, cover = {}) {
        // Plates are inset by step-3 on the sides and bottom.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Spacing.step3,
                    end = Spacing.step3,
                    bottom = Spacing.step3,
                ),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // An empty day shows a localized "no events" line.
            if (face.events.isEmpty()) {
                LifeOSText(
                    text = StringKeys.nativeArtifactsCalendarDayEmpty.text(),
                    style = TextStyle.BodyS,
                    color = Palette.inkSecondary,
                )
            }
            // The index is the event's position in face.events. Reordering the list therefore
            // recolours events that have no tone.
            face.events.forEachIndexed { index, event ->
                EventPlate(event, plateColor(event.tone, index), clock)
            }
        }
    }
}

/**
 * Every plate shares one test tag, so tests match all of a day's plates together.
 */
@Composable
private fun EventPlate(event: CalendarEventFace, color: Color, clock: EventClock) {
    // One event per plate: the title above its wall time.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(color, InlineCardShape)
            .padding(Spacing.step3)
            .semantics(mergeDescendants = true) {} // announce as one event reading
            .testTag("calendar-day-event"),
    ) {
        // Title and time each take one line, so every plate keeps the same two-line height. Long
        // titles end in an ellipsis.
        LifeOSText(
            text = event.title,
            style = TextStyle.Label,
            color = Palette.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The wall time, formatted via the shared clock.
        LifeOSText(
            text = event.time.clockText(clock.format, clock.localizer),
            style = TextStyle.BodyS,
            color = Palette.inkSecondary,
            maxLines = 1,
        )
    }
}

/** The fallback for events without a tone — a rotation keyed by list
 *  position so adjacent plates stay distinguishable. */
private val rotation = listOf(
    CalendarEventTone.Blue,
    CalendarEventTone.Orange,
    CalendarEventTone.Green,
    CalendarEventTone.Violet,
    CalendarEventTone.Pink,
    CalendarEventTone.Teal,
)

/** Soft plate color per tone. */
@Composable
private fun plateColor(tone: CalendarEventTone?, index: Int): Color =
    when (val t = tone ?: rotation[index % rotation.size]) {
        // A null tone falls back to rotation[index % 6]. For example, index 7 gives 7 % 6 = 1,
        // which is Orange. An explicit tone ignores position.
        CalendarEventTone.Blue -> Palette.avatarSkySoft
        CalendarEventTone.Orange -> Palette.avatarSandSoft
        CalendarEventTone.Green -> Palette.avatarMintSoft
        CalendarEventTone.Pink -> Palette.avatarRoseSoft
        CalendarEventTone.Violet -> Palette.accentVioletSoft
        CalendarEventTone.Teal -> Palette.accentTealSoft
        is CalendarEventTone.Unknown -> Palette.surfaceSunken // forward-compat
    }
