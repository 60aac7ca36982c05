/*
 * Open set of place kinds: two known singletons, plus Unknown, which keeps any unrecognized raw
 * string instead of failing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AgentDraftPlaceKindSerializer::class)
sealed interface AgentDraftPlaceKind {
    val raw: String

    data object Channel : AgentDraftPlaceKind {
        override val raw = "channel"
    }

    data object Connector : AgentDraftPlaceKind {
        override val raw = "connector"
    }

    data class Unknown(override val raw: String) : AgentDraftPlaceKind

    companion object {
        /**
         * A new kind must be listed here, or of() turns its string into Unknown.
         */
        val known: List<AgentDraftPlaceKind> = listOf(
            Channel,
            Connector,
        )

        /**
         * The match is exact and case-sensitive, so "channel" gives Channel but "Channel" gives
         * Unknown("Channel").
         */
        fun of(raw: String): AgentDraftPlaceKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
