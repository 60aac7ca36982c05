/*
 * Models room member roles as an open set: Owner, Admin and Member, plus Unknown carrying any
 * other raw string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = RoomMemberRoleSerializer::class)
public sealed interface RoomMemberRole {
    public val raw: String
    public data object Owner : RoomMemberRole { public override val raw: String = "owner" }
    public data object Admin : RoomMemberRole { public override val raw: String = "admin" }
    public data object Member : RoomMemberRole { public override val raw: String = "member" }
    public data class Unknown(public override val raw: String) : RoomMemberRole
    public companion object {
        public val known: List<RoomMemberRole> = listOf(Owner, Admin, Member)
        /**
         * Scans known in order and falls back to Unknown, so an unrecognised value such as "guest"
         * survives decoding and keeps "guest" as its raw.
         */
        public fun of(raw: String): RoomMemberRole = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
