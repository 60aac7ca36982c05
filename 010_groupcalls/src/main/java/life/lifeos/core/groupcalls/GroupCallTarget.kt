package life.lifeos.core.groupcalls

import life.lifeos.core.contracts.CallMedia

/** What the host asks the engine to join; the room title and media ride along. */
data class GroupCallTarget(
    val roomId: String,
    val roomTitle: String,
    val media: CallMedia,
    /** The invitation that raised this join, when invited; null otherwise. */
    val callId: String? = null,
)
