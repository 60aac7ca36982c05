/*
 * Decides how consecutive room messages group into runs for chat rendering: belongs filters which
 * messages may take part, continues tests whether a later message extends an earlier one, and
 * positions hands both to SeriesPosition.of along with the caller's day function.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.designsystem.components.chat.SeriesPosition

/**
 * Chunk structure for the Conversation room: which chat turns read as one run.
 *
 * A series is one author's, so the same author and the same calendar day are the adjacency test.
 */
object MessageSeries {
    /**
     * Only person and agent turns from others join a series. Service events, continuation rows
     * and the reader's own messages stay outside.
     */
    fun belongs(message: RoomMessage): Boolean {
        if (message.serviceEvent != null) return false
        if (message.continuation != null) return false
        if (message.author.isSelf) return false
        return message.author.kind == RoomMessageAuthorKind.Person ||
            message.author.kind == RoomMessageAuthorKind.Agent
    }

    private fun continues(
        earlier: RoomMessage,
        later: RoomMessage,
        day: (RoomMessage) -> String,
    ): Boolean {
        // An earlier message with no author id never continues into the next, so anonymous turns
        // each stand alone even beside one another.
        val author = earlier.author.id ?: return false
        if (author != later.author.id) return false
        // The kind rides along so an agent and a person can never read as one run; the same
        // calendar day keeps a new day's first line as the start of a new series.
        return earlier.author.kind == later.author.kind && day(earlier) == day(later)
    }

    /**
     * The day function supplies the calendar-day key, and two messages match only when it returns
     * equal strings for both.
     */
    fun positions(messages: List<RoomMessage>, day: (RoomMessage) -> String): List<SeriesPosition?> =
        SeriesPosition.of(messages, ::belongs) { earlier, later -> continues(earlier, later, day) }
}
