package life.lifeos.feature.telegramadmin.logic

import java.time.Duration

import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** How long a new invite stays valid. */
enum class InviteExpiry(
    val title: StringKey,
    /** How far out it expires, or `null` when it never does. */
    val length: Duration?,
) {
    Never(StringKeys.telegramInviteCreateNever, null),
    Day(StringKeys.telegramInviteCreateDay, Duration.ofDays(1)),
    Week(StringKeys.telegramInviteCreateWeek, Duration.ofDays(7)),
    /**
     * A month is a fixed 30 days, not a calendar month, added to the instant form receives.
     */
    Month(StringKeys.telegramInviteCreateMonth, Duration.ofDays(30)),
    ;
}
