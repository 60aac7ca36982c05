package life.lifeos.feature.conversation.logic

/** Where the first unread message lies when it is not among the loaded messages. */
enum class UnreadReach {
    /** Not known yet: the room has not opened. */
    Pending,

    /** Beyond the loaded history, in older pages. */
    Older,

    /** Inside the gap of missing history. */
    Gap,

    /** Nowhere to be loaded. */
    Gone,
}
