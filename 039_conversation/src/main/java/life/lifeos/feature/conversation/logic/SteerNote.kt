package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

object SteerNote {
    private val requeued: Set<MessageSteerState> = setOf(
        MessageSteerState.Queued,
        MessageSteerState.Returned,
    )

    /** What the bubble says for a steering echo and which test tags it. A restarted
     *  turn outranks what the queue said about the message. */
    data class Note(val key: StringKey, val tag: String)

    /** The note this echo's state earns, if any. Own, undeleted messages only. The
     *  restart note does not depend on the state. */
    fun note(message: RoomMessage): Note? {
        val steer = message.steer ?: return null
        // A steer on someone else's or a deleted message earns no note.
        if (!message.author.isSelf || message.deletedAt != null) return null
        return when {
            // Checked first so a restart wins over any queue state.
            steer.restarted == true -> Note(StringKeys.chatQueueRestarted, "message-steer-restarted")
            steer.state in requeued -> Note(StringKeys.chatQueueRequeued, "message-steer-requeued")
            steer.state == MessageSteerState.Rejected -> Note(StringKeys.chatQueueRejected, "message-steer-rejected")
            else -> null
        }
    }

    /**
     * Only these two states count as having reached the turn; queued, returned and rejected do
     * not.
     */
    private val joining = setOf(MessageSteerState.Delivering, MessageSteerState.Applied)

    /** Whether this echo is sitting in the model's context already. A restarted echo
     *  is not; [note] says so. */
    fun sentToTurn(message: RoomMessage): Boolean {
        // A message without a steer is no steering echo, so it never counts.
        val steer = message.steer ?: return false
        return message.author.isSelf && message.deletedAt == null
            && steer.state in joining && steer.restarted != true
    }
}
