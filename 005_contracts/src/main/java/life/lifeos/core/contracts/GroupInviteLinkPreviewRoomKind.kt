package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = GroupInviteLinkPreviewRoomKindSerializer::class)
sealed interface GroupInviteLinkPreviewRoomKind {
    /**
     * The match in of is exact and case-sensitive.
     */
    val raw: String

    data object Group : GroupInviteLinkPreviewRoomKind { override val raw = "group" }
    data object Channel : GroupInviteLinkPreviewRoomKind { override val raw = "channel" }
    /** Holds any raw value that matches none of the [known] kinds. */
    data class Unknown(override val raw: String) : GroupInviteLinkPreviewRoomKind

    companion object {
        /**
         * Add every new kind object here too, or of maps its raw value to Unknown.
         */
        val known: List<GroupInviteLinkPreviewRoomKind> =
            listOf(Group, Channel)

        /** Returns the known kind for [raw], or [Unknown]. Never null. */
        fun of(raw: String): GroupInviteLinkPreviewRoomKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
