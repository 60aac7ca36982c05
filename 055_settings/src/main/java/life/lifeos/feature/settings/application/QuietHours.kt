package life.lifeos.feature.settings.application

import life.lifeos.core.push.PushPreferences
import java.util.Locale

/**
 * When the account stops receiving its own pushes, as the composer reasons about it. The wire
 * shape is the contract's own ([PushPreferences.isClock]); this object only knows which
 * half-hour grid the pickers walk.
 */
object QuietHours {
    /** The grid the pickers walk, in minutes. */
    const val STEP_MINUTES = 30

    /** Whether the account currently has a quiet window: both edges set and not equal. */
    fun active(preferences: PushPreferences): Boolean =
        preferences.quietFrom != null && preferences.quietTo != null && preferences.quietFrom != preferences.quietTo

    /** The time one edge is currently set to, or null when that edge is unset. */
    fun clock(
        preferences: PushPreferences,
        edge: QuietEdge,
    ): String? = if (edge == QuietEdge.From) preferences.quietFrom else preferences.quietTo

    /**
     * The preferences after adjusting one edge, or null when [clock] is not a valid clock or
     * the result would have equal edges.
     *
     * Both edges must be set together, so editing an edge of an inactive schedule fills the
     * other from its fallback. The push toggle is carried across untouched.
     */
    fun setting(
        preferences: PushPreferences,
        edge: QuietEdge,
        clock: String,
    ): PushPreferences? {
        if (!PushPreferences.isClock(clock)) return null
        val next =
            when (edge) {
                // When the other edge is unset it takes its fallback. If that fallback equals the
                // new clock, the check below refuses the result.
                QuietEdge.From ->
                    preferences.copy(
                        quietFrom = clock,
                        quietTo = preferences.quietTo ?: QuietEdge.To.fallback,
                    )

                QuietEdge.To ->
                    preferences.copy(
                        quietFrom = preferences.quietFrom ?: QuietEdge.From.fallback,
                        quietTo = clock,
                    )
            }
        // A window whose start equals its end is refused.
        return next.takeIf { it.quietFrom != it.quietTo }
    }

    /** Remove the quiet window entirely, keeping the push toggle as it was. */
    fun cleared(preferences: PushPreferences): PushPreferences = preferences.copy(quietFrom = null, quietTo = null)

    /**
     * Every clock the pickers walk, from midnight to the last slot of the day, plus [current]
     * when it is a valid clock that sits off this grid.
     */
    fun choices(current: String?): List<String> {
        // 1440 minutes in 30-minute steps gives 48 slots, from 00:00 to 23:30. 24:00 itself is
        // excluded.
        val grid =
            (0 until DAY_MINUTES step STEP_MINUTES).map { minutes ->
                clock(minutes / HOUR_MINUTES, minutes % HOUR_MINUTES)
            }
        // Off-grid clocks are appended and the list re-sorted as plain strings. This matches time
        // order because every entry is zero-padded HH:mm, so an off-grid 07:15 lands between 07:00
        // and 07:30.
        if (current == null || current in grid || !PushPreferences.isClock(current)) return grid
        return (grid + current).sorted()
    }

    /**
     * Locale.ROOT keeps the digits ASCII whatever the device locale, so the result stays a wire
     * clock.
     */
    fun clock(
        hour: Int,
        minute: Int,
    ): String = "%02d:%02d".format(Locale.ROOT, hour, minute)

    private const val HOUR_MINUTES = 60
    private const val DAY_MINUTES = 24 * 60
}
