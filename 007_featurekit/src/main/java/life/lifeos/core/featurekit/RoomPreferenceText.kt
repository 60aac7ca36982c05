/*
 * Turns a room's mute state into localized display text, and maps each mute duration to the string
 * key of its menu label. Mute-end text is built with the given TimeFormat, relative to now.
 */
package life.lifeos.core.featurekit

import java.time.Instant

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.MuteEnd

fun Localizer.muteEndText(end: MuteEnd, now: Instant, format: TimeFormat): String = when (end) {
    // An endless mute uses a fixed string, so now and format are not used.
    MuteEnd.Forever -> text(StringKeys.messengerRoomPreferencesUntilForever)
    is MuteEnd.At -> {
        // The clock time is computed once and shared by both branches below.
        val time = format.clock(end.instant)
        // A mute ending on the same day as now shows only the time. An end on any other day also
        // shows the numeric day and month.
        if (format.isSameDay(end.instant, now)) {
            text(StringKeys.messengerRoomPreferencesUntilTime, mapOf("time" to time))
        } else {
            text(
                StringKeys.messengerRoomPreferencesUntilDate,
                mapOf("date" to format.numericDayMonth(end.instant), "time" to time),
            )
        }
    }
}

/** String key of the label shown for each mute duration. */
internal val RoomMuteDuration.label: StringKey
    get() = when (this) {
        RoomMuteDuration.Hour -> StringKeys.messengerRoomPreferencesDurationHour
        RoomMuteDuration.EightHours -> StringKeys.messengerRoomPreferencesDurationEightHours
        RoomMuteDuration.Day -> StringKeys.messengerRoomPreferencesDurationDay
        RoomMuteDuration.Week -> StringKeys.messengerRoomPreferencesDurationWeek
        RoomMuteDuration.Forever -> StringKeys.messengerRoomPreferencesDurationForever
        is RoomMuteDuration.Unknown -> StringKeys.messengerRoomPreferencesMute
    }

/** The duration's raw value as a selector suffix, with underscores replaced by hyphens. */
val RoomMuteDuration.testSuffix: String
    get() = raw.replace('_', '-')
