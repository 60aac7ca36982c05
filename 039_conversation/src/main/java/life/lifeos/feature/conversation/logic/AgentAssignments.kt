package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind

/**
 * The assignment (agent-task) view of a room's messages, derived from the messages themselves.
 *
 * A message that belongs to an assignment is stamped with a [MessageAssignment], and every
 * message of the same turn shares its `executionId`. Walking the timeline pairs those messages
 * into a single [AgentAssignment] per execution.
 *
 * Pure: no Android or Compose dependencies.
 */
object AgentAssignments {

    /**
     * Drop every message that carries an `assignment` from the transcript, together with the
     * executions that belong to those messages or to their assignment turns.
     *
     * Returns the remaining messages and the remaining executions.
     */
    fun withoutAssignments(
        messages: List<RoomMessage>,
        executions: List<RoomExecution>,
    ): Pair<List<RoomMessage>, List<RoomExecution>> {
        // Nothing is assigned: everything is the input.
        if (messages.none { it.assignment != null }) return messages to executions

        val hidden = messages.filter { it.assignment != null }.mapTo(HashSet()) { it.id }
        // Executions whose own id is an assignment's executionId are dropped too, even when their
        // messageId points elsewhere.
        val hiddenTurns = messages.mapNotNullTo(HashSet()) { it.assignment?.executionId }
        return messages.filterNot { it.id in hidden } to
            executions.filterNot { it.messageId in hidden || it.id in hiddenTurns }
    }

    /**
     * Messages without an assignment are skipped, and `at` stays the time of an execution's first
     * message. For example, agent A(e1), user B(e1), agent C(e2) gives [e2: request C, no reply;
     * e1: request A, reply B].
     */
    fun of(messages: List<RoomMessage>): List<AgentAssignment> {
        // LinkedHashMap keeps each execution at the spot of its first message, even when later
        // messages replace its entry, so the reversed list follows first appearance.
        val byExecution = LinkedHashMap<String, AgentAssignment>()
        for (message in messages) {
            val ref = message.assignment ?: continue
            val current = byExecution[ref.executionId]
                ?: AgentAssignment(
                    executionId = ref.executionId,
                    state = ref.state,
                    request = null,
                    reply = null,
                    at = message.createdAt,
                )
            val fromAgent = message.author.kind == RoomMessageAuthorKind.ExternalAgent
            byExecution[ref.executionId] = current.copy(
                // The latest stamp wins, so an assignment shows the state the room last received.
                state = ref.state,
                // The first external-agent message is the request; the latest message from any
                // other author is the reply.
                request = if (fromAgent && current.request == null) message else current.request,
                reply = if (fromAgent) current.reply else message,
            )
        }
        // Newest first.
        return byExecution.values.reversed()
    }
}
