/*
 * Models the observation kind as an open set of HistorySnapshot, CommandResult and an Unknown that
 * keeps any unrecognized raw string. The serializer in the annotation uses of to decode and raw to
 * encode, so an unrecognized string lands in Unknown instead of being rejected by of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = NativeChatCommandDescriptorObservationSerializer::class)
public sealed interface NativeChatCommandDescriptorObservation {
    public val raw: String

    public data object HistorySnapshot : NativeChatCommandDescriptorObservation {
        override val raw: String = "history_snapshot"
    }

    public data object CommandResult : NativeChatCommandDescriptorObservation {
        override val raw: String = "command_result"
    }

    public data class Unknown(override val raw: String) : NativeChatCommandDescriptorObservation

    public companion object {
        public val known: List<NativeChatCommandDescriptorObservation> =
            listOf(HistorySnapshot, CommandResult)

        /**
         * Lookup is an exact string match over known. "command_result" gives CommandResult, while
         * "Command_Result" gives Unknown("Command_Result").
         */
        public fun of(raw: String): NativeChatCommandDescriptorObservation =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
