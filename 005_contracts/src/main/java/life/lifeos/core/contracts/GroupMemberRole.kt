package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Member's role inside a group. Open enum: unrecognised values decode to [Unknown].
 */
@Serializable(with = GroupMemberRoleSerializer::class)
sealed interface GroupMemberRole {
    val raw: String

    /** Group admin. */
    data object Admin : GroupMemberRole {
        override val raw = "admin"
    }

    /** Regular member. */
    data object Member : GroupMemberRole {
        override val raw = "member"
    }

    data class Unknown(override val raw: String) : GroupMemberRole

    companion object {
        /**
         * A new role object must be listed here, or of() returns Unknown for it.
         */
        val known = listOf(Admin, Member)

        /**
         * Exact, case-sensitive match; any other string becomes Unknown, keeping its text.
         */
        fun of(raw: String): GroupMemberRole =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
