/*
 * Serializable record of one reacting person; kind goes through RoomMemberKindSerializer and falls
 * back to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MessageReactionPerson(
    val displayName: String,
    val id: String,
    val isSelf: Boolean,
    @Serializable(with = RoomMemberKindSerializer::class)
    val kind: RoomMemberKind? = null,
)
