package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomExecution

/**
 * Monotonic merge so a stale payload can never rewind a newer local frame: a terminal
 * status is kept over a non-terminal one, and older progress is kept over a rewound one.
 */
internal object ExecutionMerge {
    fun merge(previous: RoomExecution?, incoming: RoomExecution): RoomExecution {
        // A different id is a different execution, so nothing from the previous one carries over.
        if (previous == null || previous.id != incoming.id) return incoming
        if (previous.status.isTerminal && !incoming.status.isTerminal) return previous
        val prevProgress = previous.progress ?: return incoming
        // A payload without progress keeps the known progress instead of clearing it.
        val newProgress = incoming.progress ?: return incoming.copy(progress = prevProgress)
        // On equal revisions the incoming progress wins.
        return if (prevProgress.revision > newProgress.revision) {
            incoming.copy(progress = prevProgress)
        } else {
            incoming
        }
    }
}
