@file:JvmName("EventTimeKt")

package life.lifeos.feature.calendarartifact

import life.lifeos.core.artifacts.ArtifactCaption
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

internal fun EventTime.Timed.timedText(format: TimeFormat, localizer: Localizer): String {
    // Without an end, just the start with its weekday.
    val end = end ?: return format.weekdayClock(start)
    // Days are compared in the format's local zone, so the end repeats its weekday only when it
    // falls on another local day.
    val sameDay = format.localDay(start) == format.localDay(end)
    return range(
        first = format.weekdayClock(start),
        last = if (sameDay) format.clock(end) else format.weekdayClock(end),
        localizer = localizer,
    )
}

internal fun EventTime.AllDay.allDayText(format: TimeFormat, localizer: Localizer): String {
    // Derive the inclusive last day; a span that ends on its start day is shown as a single day.
    val lastDay = endExclusive?.minusDays(1)
    // With endExclusive one day after start, lastDay equals start and the single-day caption is
    // used.
    return if (lastDay == null || !lastDay.isAfter(start)) {
        ArtifactCaption.pair(
            format.weekdayDayMonth(start),
            localizer.text(StringKeys.nativeArtifactsCalendarAllDay),
            localizer,
        )
    } else {
        range(format.weekdayDayMonth(start), format.weekdayDayMonth(lastDay), localizer)
    }
}

internal fun range(first: String, last: String, localizer: Localizer): String =
    localizer.text(
        StringKeys.nativeArtifactsCalendarTimeRange,
        mapOf("start" to first, "end" to last),
    )
