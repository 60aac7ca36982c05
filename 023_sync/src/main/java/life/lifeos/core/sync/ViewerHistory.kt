package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomMessage

/**
 * The viewer-visible form of the history: drops the [hidden] ids and, when [clearedThrough] is set,
 * every root message whose sequence is not after it. Surviving messages quoting a dropped one get
 * their quote masked. Returns the list itself when nothing is dropped.
 */
fun List<RoomMessage>.withoutUnseen(
    hidden: Collection<String>,
    clearedThrough: String?,
): List<RoomMessage> {
    // This is a new set, so adding cleared ids leaves the caller's collection unchanged.
    val removed = hidden.toMutableSet()
    if (clearedThrough != null) {
        // Only root messages are cleared by sequence, and one equal to clearedThrough is dropped
        // too. Thread replies stay unless hidden.
        filter { it.threadRootId == null && !SequenceOrder.less(clearedThrough, it.sequence) }
            .mapTo(removed) { it.id }
    }
    if (removed.isEmpty()) return this
    return filter { !removed.contains(it.id) }.withQuotesMasked(removed)
}

/** Marks every not yet deleted quote of a [gone] message as deleted, with an empty excerpt. */
fun List<RoomMessage>.withQuotesMasked(gone: Set<String>): List<RoomMessage> {
    if (gone.isEmpty()) return this
    return map { message ->
        val quote = message.replyTo
        // Quotes already deleted are left alone, so those messages keep their instance.
        if (quote != null && gone.contains(quote.id) && !quote.deleted) {
            message.copy(replyTo = quote.copy(deleted = true, excerpt = ""))
        } else {
            message
        }
    }
}
