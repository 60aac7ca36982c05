/*
 * Turns reason strings into singleton objects, and keeps any unrecognized string in Unknown so its
 * raw value is preserved. Both known and unknown values expose the same raw property.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Known reason values; anything else becomes [Unknown]. Open-enum rules apply
 * via [RoomAgentListAddReasonSerializer].
 */
@Serializable(with = RoomAgentListAddReasonSerializer::class)
sealed interface RoomAgentListAddReason {
    /**
     * This is the wire string, and both decoding and encoding go through it.
     */
    val raw: String

    data object RuntimeUnavailable : RoomAgentListAddReason { override val raw = "runtime_unavailable" }
    data object OwnerRequired      : RoomAgentListAddReason { override val raw = "owner_required" }
    data object SponsorRequired    : RoomAgentListAddReason { override val raw = "sponsor_required" }
    data object MultipleAgentsPending : RoomAgentListAddReason { override val raw = "multiple_agents_pending" }

    data class Unknown(override val raw: String) : RoomAgentListAddReason

    companion object {
        /**
         * of searches this list, so a new object must be added here or its string decodes as
         * Unknown.
         */
        val known: List<RoomAgentListAddReason> = listOf(
            RuntimeUnavailable,
            OwnerRequired,
            SponsorRequired,
            MultipleAgentsPending,
        )

        /**
         * Linear match on raw: for example, "owner_required" gives OwnerRequired, while "x" gives
         * Unknown("x").
         */
        fun of(raw: String): RoomAgentListAddReason =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
