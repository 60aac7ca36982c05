package life.lifeos.core.shell.navigation

import kotlin.collections.ArrayDeque

class VoiceBackStack {
    private class Move(
        val before: VoicePlace,
        val after: VoicePlace,
    )

    private val moves = ArrayDeque<Move>()

    fun push(
        before: VoicePlace,
        after: VoicePlace,
    ) {
        /**
         * A move that does not change the place is not recorded, so back never lands where it
         * already is.
         */
        if (before != after) moves.addLast(Move(before, after))
    }

    /**
     * Returns null when the history is empty or stale.
     */
    fun pop(current: VoicePlace): VoicePlace? {
        // The recorded history no longer leads to the current place, so it is dropped.
        if (moves.lastOrNull()?.after != current) {
            moves.clear()
            return null
        }
        return moves.removeLast().before
    }

    fun clear() = moves.clear()
}
