/*
 * Models roles as an open set: three known values plus Unknown, which keeps any other raw string
 * instead of rejecting it.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = AvatarParticipantPreviewRoleSerializer::class)
sealed interface AvatarParticipantPreviewRole {
    val raw: String
    data object Owner : AvatarParticipantPreviewRole { override val raw = "owner" }
    data object Member : AvatarParticipantPreviewRole { override val raw = "member" }
    data object Agent : AvatarParticipantPreviewRole { override val raw = "agent" }
    data class Unknown(override val raw: String) : AvatarParticipantPreviewRole

    companion object {
        val known: List<AvatarParticipantPreviewRole> = listOf(Owner, Member, Agent)
        /**
         * Matching is exact and case-sensitive, so "Owner" yields Unknown("Owner"), not Owner.
         */
        fun of(raw: String): AvatarParticipantPreviewRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
