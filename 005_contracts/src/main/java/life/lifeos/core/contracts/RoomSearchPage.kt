/*
 * One serializable page of room search results with an optional paging cursor.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomSearchPage(
    @SerialName("nextBefore")
    @EncodeDefault
    val nextBefore: String? = null,
    @SerialName("rooms")
    val rooms: List<RoomInfo>,
)
