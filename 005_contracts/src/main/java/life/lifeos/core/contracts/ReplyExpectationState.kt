/*
 * Represents a reply expectation state by its raw string: three singletons cover fixed values,
 * Unknown keeps any other text, and the companion maps text back.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = ReplyExpectationStateSerializer::class)
sealed interface ReplyExpectationState {
    val raw: String

    data object Absent : ReplyExpectationState {
        override val raw: String = "none"
    }

    data object Pending : ReplyExpectationState {
        override val raw: String = "pending"
    }

    data object UnknownValue : ReplyExpectationState {
        override val raw: String = "unknown"
    }

    data class Unknown(
        override val raw: String,
    ) : ReplyExpectationState

    companion object {
        /**
         * Matching is exact and case-sensitive, so of("Pending") yields Unknown("Pending"), while
         * of("unknown") yields UnknownValue.
         */
        val known: List<ReplyExpectationState> = listOf(Absent, Pending, UnknownValue)

        // Falls back to Unknown so unrecognised raw values are preserved.
        fun of(raw: String): ReplyExpectationState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
