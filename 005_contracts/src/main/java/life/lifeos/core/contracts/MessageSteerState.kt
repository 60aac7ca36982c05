package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open steering state enum with a forward-compatible [Unknown] member. */
@Serializable(with = MessageSteerStateSerializer::class)
sealed interface MessageSteerState {
    /** Raw wire discriminant. */
    val raw: String
    /** Known `delivering` member. */
    data object Delivering : MessageSteerState { override val raw = "delivering"; override fun toString() = "Delivering" }
    /** Known `applied` member. */
    data object Applied : MessageSteerState { override val raw = "applied"; override fun toString() = "Applied" }
    /** Known `returned` member. */
    data object Returned : MessageSteerState { override val raw = "returned"; override fun toString() = "Returned" }
    /** Known `queued` member. */
    data object Queued : MessageSteerState { override val raw = "queued"; override fun toString() = "Queued" }
    /** Known `rejected` member. */
    data object Rejected : MessageSteerState { override val raw = "rejected"; override fun toString() = "Rejected" }
    /** Preserves a raw discriminant that is not among the known members. */
    data class Unknown(override val raw: String) : MessageSteerState

    /** Known members and lookup by raw discriminant. */
    companion object {
        /** Known members. */
        val known: List<MessageSteerState> = listOf(Delivering, Applied, Returned, Queued, Rejected)
        /** Resolves a raw discriminant, falling back to [Unknown] for unrecognised values. */
        fun of(raw: String): MessageSteerState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
