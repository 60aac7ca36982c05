/*
 * Serializable folder holding a title and room ids; automatic and excludedRoomIds default to null,
 * so decoded input may omit them.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class RoomFolder(
    val automatic: Boolean? = null,
    val excludedRoomIds: List<String>? = null,
    val id: String,
    val roomIds: List<String>,
    val title: String,
)
