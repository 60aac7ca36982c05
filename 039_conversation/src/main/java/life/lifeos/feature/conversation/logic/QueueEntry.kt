package life.lifeos.feature.conversation.logic

/// A queued send and its standing in a room's queue.
data class QueueEntry(
    val messageId: String,
    val executionId: String?,
    val state: QueueState,
)
