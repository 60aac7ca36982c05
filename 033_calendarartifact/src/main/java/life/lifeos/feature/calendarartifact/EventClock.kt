package life.lifeos.feature.calendarartifact

import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer

/**
 * The rendering seams the expanded event reads, kept together as one
 * object.
 */
internal class EventClock(
    val format: TimeFormat,
    val localizer: Localizer,
)
