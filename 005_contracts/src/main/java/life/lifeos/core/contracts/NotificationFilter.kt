/*
 * Maps a notification filter string to one of four fixed cases, or else to Unknown holding the
 * string unchanged, so every value keeps its raw text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Notification filter — forward-compatible open enum. Unknown values
 * surface as `Unknown(raw)`.
 */
@Serializable(with = NotificationFilterSerializer::class)
sealed interface NotificationFilter {
    val raw: String

    data object All : NotificationFilter { override val raw = "all" }
    data object Mentions : NotificationFilter { override val raw = "mentions" }
    data object Tasks : NotificationFilter { override val raw = "tasks" }
    data object Calls : NotificationFilter { override val raw = "calls" }
    data class Unknown(override val raw: String) : NotificationFilter

    companion object {
        /**
         * of recognises only the cases listed here, so a new case must be added too.
         */
        val known: List<NotificationFilter> = listOf(All, Mentions, Tasks, Calls)

        /**
         * Matching is exact and case-sensitive: "calls" gives Calls, but "Calls" gives
         * Unknown("Calls").
         */
        fun of(raw: String): NotificationFilter =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
