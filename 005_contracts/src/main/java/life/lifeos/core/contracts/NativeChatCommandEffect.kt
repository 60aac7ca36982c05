package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Side-effect class a command may declare.
 */
@Serializable(with = NativeChatCommandEffectSerializer::class)
sealed interface NativeChatCommandEffect {
    /** Wire representation of the effect. */
    val raw: String

    /** Reads state; never mutates. */
    data object Read : NativeChatCommandEffect { override val raw = "read" }

    /** Mutates state. */
    data object StateMutation : NativeChatCommandEffect { override val raw = "state_mutation" }

    /** Mutates history. */
    data object HistoryMutation : NativeChatCommandEffect { override val raw = "history_mutation" }

    /** Forward-compatibility fallback for an unrecognized wire value. */
    data class Unknown(override val raw: String) : NativeChatCommandEffect

    companion object {
        /**
         * A new effect must also be listed here. If it is missing, its wire value decodes as
         * Unknown.
         */
        val known: List<NativeChatCommandEffect> = listOf(Read, StateMutation, HistoryMutation)

        /**
         * Never throws. An unrecognized string becomes Unknown holding the same text, so
         * re-encoding writes it back unchanged.
         */
        fun of(raw: String): NativeChatCommandEffect =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
