/*
 * Fixed choices of restriction length, each pairing a display string key with a Duration.
 */
package life.lifeos.feature.telegramadmin.logic

import java.time.Duration

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** How long a restriction runs. */
enum class RestrictionTerm(val title: StringKey, val length: Duration?) {
    /**
     * A null length means no end, so RightsDraft.until returns null.
     */
    Forever(StringKeys.telegramRightsForever, null),
    Day(StringKeys.telegramRightsDay, Duration.ofDays(1)),
    Week(StringKeys.telegramRightsWeek, Duration.ofDays(7)),
    /**
     * A flat 30 days, not a calendar month.
     */
    Month(StringKeys.telegramRightsMonth, Duration.ofDays(30)),
}
