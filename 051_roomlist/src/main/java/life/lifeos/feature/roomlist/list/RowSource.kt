package life.lifeos.feature.roomlist.list

/** Host-owned values the row styling reads by room id. */
class RowSource(
    val online: Set<String>,
    /** The open conversation's room id, to highlight the row. */
    val openRoomId: String?,
    /** The bulk-mode cohort, or null outside bulk selection. */
    val chosen: Set<String>? = null,
    /** Muted room ids. */
    val mutedRoomIds: Set<String> = emptySet(),
    /** The AI Saved room is the open conversation. */
    val savedOpen: Boolean = false,
    /** Room ids listed in the main list. */
    val mainIds: Set<String> = emptySet(),
    /** Rooms with an unsent draft. */
    val unsentRoomIds: Set<String> = emptySet(),
)
