/*
 * Serializable record of a room archive's counts, unread total and titles.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable data class RoomArchiveSummary(val count:Long,val mentionCount:Double,val titles:List<String>,val unreadCount:Long)
