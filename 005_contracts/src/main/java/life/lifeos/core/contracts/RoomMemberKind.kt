/*
 * Models room member kinds as an open set: Person and Agent, plus Unknown, which keeps any other
 * raw string unchanged.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** 房间成员类型；未覆盖值走 [Unknown] */
@Serializable(with = RoomMemberKindSerializer::class)
public sealed interface RoomMemberKind {
    public val raw: String
    public data object Person : RoomMemberKind { public override val raw: String = "person" }
    public data object Agent : RoomMemberKind { public override val raw: String = "agent" }
    public data class Unknown(public override val raw: String) : RoomMemberKind
    public companion object {
        public val known: List<RoomMemberKind> = listOf(Person, Agent)
        /**
         * The match is exact and case-sensitive, so of("Agent") yields Unknown("Agent"), not
         * Agent.
         */
        public fun of(raw: String): RoomMemberKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
