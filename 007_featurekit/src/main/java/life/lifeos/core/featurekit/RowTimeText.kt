package life.lifeos.core.featurekit

import java.time.Instant

import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RowTimeStamp

/**
 * A chat-list stamp for [value] relative to [now] in this time format; empty when [value]
 * does not parse.
 */
fun TimeFormat.rowTime(value: String, now: Instant): String {
    // An unparsable server time yields an empty stamp, so the row shows nothing instead of
    // failing.
    val moment = ServerDate.parse(value) ?: return ""
    // The stamp is picked in this format's time zone, so day boundaries follow that zone.
    return when (val stamp = RowTimeStamp.of(moment, now, timeZone)) {
        is RowTimeStamp.Clock -> clock(stamp.date)
        RowTimeStamp.Yesterday -> localizer.text(StringKeys.messengerRowYesterday)
        is RowTimeStamp.Weekday -> weekday(stamp.date)
        is RowTimeStamp.DayMonth -> numericDayMonth(stamp.date)
        is RowTimeStamp.DayMonthYear -> numericDate(stamp.date)
    }
}
