package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** The viewer's saved preferences for one room, as the server answers a preference change. */
@Serializable
data class RoomPreferences(
    val markedUnread: Boolean? = null,
    val muted: Boolean = false,
    val mutedUntil: String? = null,
    val pinned: Boolean = false,
    val pinnedAt: String? = null,
    val roomId: String,
)
