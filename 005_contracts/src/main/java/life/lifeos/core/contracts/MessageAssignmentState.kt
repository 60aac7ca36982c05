/*
 * Models assignment states as an open set: seven fixed objects each carry a wire string, and any
 * other string becomes Unknown, so of never fails on unfamiliar input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = MessageAssignmentStateSerializer::class)
sealed interface MessageAssignmentState {
    /**
     * The exact string written and read on the wire.
     */
    val raw: String
    data object Running : MessageAssignmentState {
        override val raw = "running"
    }

    data object Completed : MessageAssignmentState {
        override val raw = "completed"
    }

    data object Failed : MessageAssignmentState {
        override val raw = "failed"
    }

    data object Cancelled : MessageAssignmentState {
        override val raw = "cancelled"
    }

    data object TimedOut : MessageAssignmentState {
        override val raw = "timed_out"
    }

    /**
     * A listed state for the literal "unknown", separate from the Unknown wrapper below.
     */
    data object UnknownValue : MessageAssignmentState {
        override val raw = "unknown"
    }

    data object Rejected : MessageAssignmentState {
        override val raw = "rejected"
    }

    /**
     * Keeps unlisted text intact for round-tripping; for example, "paused" becomes
     * Unknown("paused").
     */
    data class Unknown(override val raw: String) : MessageAssignmentState

    companion object {
        /**
         * Raw strings here are distinct, so firstOrNull finds at most one match.
         */
        val known: List<MessageAssignmentState> = listOf(
            Running,
            Completed,
            Failed,
            Cancelled,
            TimedOut,
            UnknownValue,
            Rejected,
        )

        // Raw values not in the known list are kept as Unknown.
        fun of(raw: String): MessageAssignmentState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
