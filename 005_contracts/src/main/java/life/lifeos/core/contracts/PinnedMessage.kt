/*
 * Models a message pinned in a room for kotlinx.serialization; EncodeDefault makes pinnedBy always
 * encoded, written as null when no person is given.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PinnedMessage(
    @SerialName("message")
    val message: RoomMessage,
    @SerialName("pinnedAt")
    val pinnedAt: String,
    @SerialName("pinnedBy")
    @EncodeDefault
    val pinnedBy: PersonSummary? = null,
)
