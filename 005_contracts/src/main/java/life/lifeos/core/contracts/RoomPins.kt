package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Pinned messages for a room, serialized as `{"pins": [...]}`.
 */
@Serializable
public data class RoomPins(
    @SerialName("pins")
    public val pins: List<PinnedMessage>,
)
