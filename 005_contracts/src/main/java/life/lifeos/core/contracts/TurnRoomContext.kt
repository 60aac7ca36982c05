/*
 * Carries a turn's room context as one serializable value: messages, origin and truncation
 * details, with optional owner knowledge, agent and member snapshots.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without messages, origin or truncation, since they have no defaults; missing
 * optional lists become null. EncodeDefault always writes version, even when it is 1.
 */
@Serializable
data class TurnRoomContext(
    @SerialName("messages")
    val messages: List<RoomContextMessage>,
    @SerialName("origin")
    val origin: RoomContextOrigin,
    // Per-owner knowledge snapshot; null when absent.
    @SerialName("ownerKnowledge")
    val ownerKnowledge: TurnOwnerKnowledge? = null,
    // Agent roster snapshot of the room.
    @SerialName("roomAgents")
    val roomAgents: List<RoomContextAgent>? = null,
    // Member snapshot of the room.
    @SerialName("roomMembers")
    val roomMembers: List<RoomContextPerson>? = null,
    @SerialName("truncation")
    val truncation: RoomContextTruncation,
    @SerialName("version")
    @EncodeDefault
    val version: Long = 1L,
)
