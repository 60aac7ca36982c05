/*
 * Updates a message's reaction tallies locally: toggled flips my mark on one emoji and moves its
 * count by one, and withMine calls it only when my mark differs from the wanted state.
 */
package life.lifeos.core.sync

import life.lifeos.core.contracts.MessageReaction
import life.lifeos.core.contracts.MessageReactionTally
import life.lifeos.core.contracts.RoomMessage

/**
 * Optimistic updates of a message's reaction tallies.
 */
object ReactionTally {
    fun isMine(reactions: List<MessageReactionTally>?, emoji: MessageReaction) =
        reactions.orEmpty().any { it.emoji == emoji && it.mine }

    fun toggled(message: RoomMessage, emoji: MessageReaction): RoomMessage {
        // The mark the emoji will have after the toggle; a null reaction list counts as having no
        // mark.
        val mine = !isMine(message.reactions, emoji)
        val tallies = message.reactions.orEmpty().toMutableList()
        val index = tallies.indexOfFirst { it.emoji == emoji }
        if (index >= 0) {
            val tally = tallies[index]
            val toggled = tally.copy(
                count = tally.count + (if (mine) 1 else -1),
                mine = mine,
            )
            // A tally that drops to zero is removed; for example, count 1 with my mark becomes 0
            // and leaves the list.
            if (toggled.count <= 0L) tallies.removeAt(index) else tallies[index] = toggled
        } else if (mine) {
            // With no tally for the emoji, only adding a mark changes the list; removing one
            // leaves it as it is.
            tallies += MessageReactionTally(count = 1, emoji = emoji, mine = true)
        }
        return message.copy(reactions = tallies)
    }

    /** Returns [message] with my [emoji] reaction set to [mine], toggling once if needed. */
    fun withMine(message: RoomMessage, emoji: MessageReaction, mine: Boolean): RoomMessage =
        if (isMine(message.reactions, emoji) == mine) message else toggled(message, emoji)
}
