/*
 * Serializable record of one message in a room, with its role and snippet.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * at is always encoded, even when null; role goes through RoomMessageRoleSerializer.
 */
@Serializable
data class NativeConversationHit(
    @EncodeDefault
    val at: String? = null,
    val messageId: String,
    @Serializable(with = RoomMessageRoleSerializer::class)
    val role: RoomMessageRole,
    val roomId: String,
    val snippet: String,
)
