/*
 * Models reply-expectation kinds as an open set: four fixed objects each carry a raw string, and
 * of maps a raw string to its known object or wraps it in Unknown, so unrecognized values keep
 * their raw text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The kind of item a reply is expected for; unrecognized raw values map to [Unknown]. */
@Serializable(with = ReplyExpectationKindSerializer::class)
sealed interface ReplyExpectationKind {
    val raw: String

    data object ExecutionInput : ReplyExpectationKind { override val raw = "execution_input" }
    data object MessageRequest : ReplyExpectationKind { override val raw = "message_request" }
    data object PlaneWorkflow : ReplyExpectationKind { override val raw = "plane_workflow" }
    data object PlaneComment : ReplyExpectationKind { override val raw = "plane_comment" }
    data class Unknown(override val raw: String) : ReplyExpectationKind

    companion object {
        val known: List<ReplyExpectationKind> =
            listOf(ExecutionInput, MessageRequest, PlaneWorkflow, PlaneComment)

        /**
         * Searches known in order, so "plane_comment" yields PlaneComment while "email" yields
         * Unknown("email").
         */
        fun of(raw: String): ReplyExpectationKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
