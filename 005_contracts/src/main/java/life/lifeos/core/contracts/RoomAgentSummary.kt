/*
 * Describes one agent in a room as a serializable record, mapping each property to a same-named
 * key and leaving kind, origin and status to their own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any property without a default is absent. deletedAt and errorCode are always
 * written, even when null, while the other nullable defaults are written only if the format
 * encodes defaults.
 */
@Serializable
data class RoomAgentSummary(
    @SerialName("avatarRevision") val avatarRevision: String? = null,
    @SerialName("createdAt") val createdAt: String,
    @SerialName("deletedAt") @EncodeDefault val deletedAt: String? = null,
    @SerialName("errorCode") @EncodeDefault val errorCode: String? = null,
    @SerialName("id") val id: String,
    @SerialName("kind") @Serializable(with = RoomAgentKindSerializer::class) val kind: RoomAgentKind? = null,
    @SerialName("name") val name: String,
    @SerialName("origin") @Serializable(with = AgentOriginSerializer::class) val origin: AgentOrigin? = null,
    @SerialName("ownerName") val ownerName: String? = null,
    @SerialName("revision") val revision: String,
    @SerialName("roomId") val roomId: String,
    @SerialName("status") @Serializable(with = AgentStatusSerializer::class) val status: AgentStatus,
)
