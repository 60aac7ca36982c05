/*
 * Serializable snapshot of an agent, with its identity, room, revision, status and optional
 * origin, for kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * deletedAt and errorCode are always encoded, even as null, while other defaulted fields may be
 * dropped under default settings; origin and status use their own serializers.
 */
@Serializable
public data class AgentSummary(
    public val avatarRevision: String? = null,
    public val createdAt: String,
    @EncodeDefault(EncodeDefault.Mode.ALWAYS) public val deletedAt: String? = null,
    @EncodeDefault(EncodeDefault.Mode.ALWAYS) public val errorCode: String? = null,
    public val id: String,
    public val name: String,
    @Serializable(with = AgentOriginSerializer::class) public val origin: AgentOrigin? = null,
    public val revision: String,
    public val roomId: String,
    @Serializable(with = AgentStatusSerializer::class) public val status: AgentStatus,
)
