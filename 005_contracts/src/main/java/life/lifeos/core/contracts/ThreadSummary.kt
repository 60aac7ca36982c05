package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One topic of a room as the topics list shows it. */
@Serializable
data class ThreadSummary(
    val closedAt: String? = null,
    val icon: String? = null,
    val messageCount: Long = 0,
    val name: String? = null,
    val root: RoomMessage,
    val threadUnreadCount: Long = 0,
)
