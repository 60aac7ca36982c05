package life.lifeos.core.contracts

/**
 * A reply expectation is pending when its state is Pending, its pending count is positive
 * and it has a source with a non-empty id.
 */
fun ReplyExpectation.isPending(): Boolean =
    state == ReplyExpectationState.Pending && pendingCount > 0 && !source?.id.isNullOrEmpty()

/** True when the entry carries a pending reply expectation. */
val RoomEntry.needsReply: Boolean
    get() = replyExpectation?.isPending() ?: false
