/*
 * Serializable chat message holding an id, a role, its text and the tool entries attached to it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class NativeChatMessage(
    public val id: String,
    @Serializable(with = RoomMessageRoleSerializer::class)
    public val role: RoomMessageRole,
    public val text: String,
    public val tools: List<NativeChatMessageToolsItem>,
)
