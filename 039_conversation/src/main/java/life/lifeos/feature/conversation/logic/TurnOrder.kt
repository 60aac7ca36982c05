package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageRole

/**
 * Folds the visible room into the timeline the chat paints: each execution's participation -
 * the trigger, the input answers it received, the answer bubbles - kept as one block, and the
 * execution riding on its anchor.
 *
 * Blocks order by **answer slot**, not start: a turn with an answer ranks at its first answer's
 * position. A turn without an answer ranks at its trigger's position, unless it is queued or
 * still active, in which case it parks below the settled turns.
 */
object TurnOrder {

    /** Rank base for turns parked below every settled turn. */
    private const val NOT_STARTED = Int.MAX_VALUE / 2

    private val active = setOf(
        ExecutionStatus.Dispatching,
        ExecutionStatus.Running,
        ExecutionStatus.Stopping,
    )

    private val joining = setOf(MessageSteerState.Delivering, MessageSteerState.Applied)

    private class Turn(val execution: RoomExecution?, val started: Int) {
        val members = mutableListOf<RoomMessage>()
    }

    /**
     * The turn a message belongs to, or null for a plain message. Steered messages in a
     * joining state (Delivering, Applied) follow their execution.
     */
    private fun turnOf(
        message: RoomMessage,
        byTrigger: Map<String, RoomExecution>,
        inputAnswers: Map<String, String>,
    ): String? {
        val steer = message.steer
        return when {
            // Steering wins over every other link, so a joining steered message follows its
            // execution even if it is also a trigger or an input answer.
            steer?.executionId != null && steer.state in joining ->
                steer.executionId
            inputAnswers[message.id] != null -> inputAnswers[message.id]
            byTrigger[message.id] != null -> byTrigger[message.id]!!.id
            // An assistant message whose executionId is null falls through and stays a plain
            // message.
            message.role == RoomMessageRole.Assistant -> message.executionId
            else -> null
        }
    }

    /** Groups the messages by their turn, in order of each turn's first message. */
    private fun collect(
        flowing: List<RoomMessage>,
        byTrigger: Map<String, RoomExecution>,
        inputAnswers: Map<String, String>,
    ): List<Turn> {
        val executions = byTrigger.values.associateBy { it.id }
        val turns = LinkedHashMap<String, Turn>()
        flowing.forEachIndexed { index, message ->
            val id = turnOf(message, byTrigger, inputAnswers) ?: return@forEachIndexed
            // started is the flowing index of the turn's first member. The execution is null when
            // the id names no execution in byTrigger.
            turns.getOrPut(id) { Turn(executions[id], index) }.members += message
        }
        return turns.values.toList()
    }

    /**
     * The slot a turn sorts by: the position of its first answer; without one, queued turns park
     * below everything in start order, active turns park below settled turns, and the rest keep
     * their start position.
     */
    private fun rank(turn: Turn, position: Map<String, Int>): Int {
        turn.members.firstOrNull { it.role == RoomMessageRole.Assistant }
            ?.let { return position.getValue(it.id) }
        return when (turn.execution?.status) {
            // Queued turns sort after active ones, which all sit at NOT_STARTED, and keep start
            // order among themselves.
            ExecutionStatus.Queued -> NOT_STARTED + turn.started
            else -> if (turn.execution?.status in active) NOT_STARTED else turn.started
        }
    }

    private fun block(turn: Turn): List<TurnOrdered> {
        val members = turn.members
        // The execution rides on the member just before the first answer, else on the last member.
        val firstAnswer = members.indexOfFirst { it.role == RoomMessageRole.Assistant }
        val anchor = when {
            // An answer at index 0 has no member before it, so the anchor falls back to the last
            // member, as it does for a turn without answers.
            firstAnswer > 0 -> firstAnswer - 1
            else -> members.lastIndex
        }
        return members.mapIndexed { index, member ->
            val cardHere = if (index == anchor) turn.execution else null
            TurnOrdered(member, cardHere)
        }
    }

    fun of(flowing: List<RoomMessage>, byTrigger: Map<String, RoomExecution>): List<TurnOrdered> {
        val inputAnswers =
            byTrigger.values.flatMap { execution ->
                (execution.inputAnswerMessageIds ?: emptyList()).map { it to execution.id }
            }.toMap()
        val turns = collect(flowing, byTrigger, inputAnswers)
        val position = flowing.withIndex().associate { (index, message) -> message.id to index }
        // Turns with the same rank, such as several active ones, fall back to start order.
        val inOrder = turns.sortedWith(compareBy({ rank(it, position) }, { it.started }))
        // Each turn's start index becomes a slot, filled by the turn with the same sorted
        // position. For example, with turns starting at 0 and 4 where the second ranks first, the
        // second's block prints at 0 and the first's at 4.
        val slots = turns.zip(inOrder).associate { (slot, turn) -> slot.started to turn }
        return flowing.flatMapIndexed { index, message ->
            if (turnOf(message, byTrigger, inputAnswers) == null) {
                listOf(TurnOrdered(message, null))
            } else {
                // Members other than a turn's first emit nothing here. They are emitted inside
                // their turn's block.
                slots[index]?.let(::block) ?: emptyList()
            }
        }
    }
}
