package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.MessageSteerState
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage

/**
 * The queued turns of our own messages, with whether our current turn is running.
 */
data class TurnQueue(val entries: List<QueueEntry>, val turnRunning: Boolean) {
    companion object {
        val empty = TurnQueue(emptyList(), turnRunning = false)

        /** Statuses of the current turn that keep the first queued turn in the queue. */
        private val holding = setOf(
            ExecutionStatus.Dispatching,
            ExecutionStatus.Running,
            ExecutionStatus.Stopping,
        )

        /**
         * Builds the queue from [messages] and [executions]; [current] is added to
         * the executions when they lack it, and [order] ranks the queued executions
         * by their ids.
         */
        fun of(
            messages: List<RoomMessage>,
            executions: Collection<RoomExecution>,
            current: RoomExecution?,
            order: List<String> = emptyList(),
        ): TurnQueue {
            val byId = messages.associateBy { it.id }
            val waiting = waiting(byId, queued(executions, current, order), current)
            // Messages already placed as waiting entries are left out of the delivering list so
            // none appears twice.
            val placed = waiting.map { it.messageId }.toSet()
            val delivering = messages
                .filter { it.mine && it.steer?.state == MessageSteerState.Delivering && it.id !in placed }
                .map { QueueEntry(messageId = it.id, executionId = null, state = QueueState.Delivering) }
            // Only a running turn carried by our own message counts as running.
            val running = current != null &&
                current.status == ExecutionStatus.Running &&
                byId[current.messageId]?.author?.isSelf == true
            // Delivering entries built from messages go ahead of the queued ones.
            return TurnQueue(delivering + waiting, running)
        }

        /**
         * The queued executions, ranked by their position in [order] and then by
         * start time; executions not in [order] come last.
         */
        private fun queued(
            executions: Collection<RoomExecution>,
            current: RoomExecution?,
            order: List<String>,
        ): List<RoomExecution> {
            // The current execution is added only when no execution shares its id, so it is never
            // listed twice.
            val all = if (current != null && executions.none { it.id == current.id }) executions + current else executions
            // Ids missing from order rank at Int.MAX_VALUE and go last; equal ranks fall back to
            // start time.
            val rank = order.withIndex().associate { (index, id) -> id to index }
            return all
                .filter { it.status == ExecutionStatus.Queued }
                .sortedWith(compareBy({ rank[it.id] ?: Int.MAX_VALUE }, RoomExecution::startedAt))
        }

        private fun waiting(
            byId: Map<String, RoomMessage>,
            queued: List<RoomExecution>,
            current: RoomExecution?,
        ): List<QueueEntry> {
            val held = current != null && current.status in holding
            // The index counts every queued execution, so the first one is dropped only when it
            // carries our own message.
            return queued.mapIndexedNotNull { index, execution ->
                val message = byId[execution.messageId]?.takeIf { it.mine } ?: return@mapIndexedNotNull null
                // With no current turn holding the room, the first queued turn is left out.
                if (!held && index == 0) return@mapIndexedNotNull null
                val steer = message.steer
                if (steer?.state == MessageSteerState.Applied) return@mapIndexedNotNull null
                QueueEntry(
                    messageId = message.id,
                    executionId = execution.id,
                    state = if (steer?.state == MessageSteerState.Delivering) QueueState.Delivering else QueueState.Waiting,
                )
            }
        }

        /**
         * Deleted messages count as not ours, so their turns never enter the queue.
         */
        private val RoomMessage.mine: Boolean get() = author.isSelf && deletedAt == null

        /**
         * The entries with the waiting entry for [messageId] moved to [index] among
         * the waiting entries; entries in other states keep their places.
         * Null when the move is out of range or changes nothing.
         */
        internal fun placed(entries: List<QueueEntry>, messageId: String, index: Int): List<QueueEntry>? {
            val waiting = entries.filter { it.state == QueueState.Waiting }
            val from = waiting.indexOfFirst { it.messageId == messageId }
            // The index counts only waiting entries, so it must fall within them rather than
            // within all entries.
            if (from < 0 || index !in waiting.indices || index == from) return null
            // Moving c to index 0 in waiting [a, b, c] gives [c, a, b]; the iterator then refills
            // the waiting slots in that order.
            val order = waiting.toMutableList().apply { add(index, removeAt(from)) }.iterator()
            return entries.map { entry -> if (entry.state == QueueState.Waiting) order.next() else entry }
        }
    }
}
