package life.lifeos.core.push

import life.lifeos.core.contracts.GroupInviteLinkPreviewRoomKind
import life.lifeos.core.contracts.PushDecryptedPayload
import life.lifeos.core.contracts.PushReason

/**
 * The invitation a push announces: its room id, room kind and title, each present only when
 * the server sent it.
 */
data class PushInvitation(
    /** The room the invitation named, when the server sent one. Empty folds to null. */
    val id: String?,
    /** The server's room-kind verdict, when it sent one. */
    val kind: GroupInviteLinkPreviewRoomKind?,
    /** The server's title, when it sent one. Empty folds to null. */
    val roomTitle: String?,
) {
    companion object {
        /** The invitation this decrypted payload announces; `null` for every other reason. */
        fun of(payload: PushDecryptedPayload): PushInvitation? =
            of(payload.reason, payload.invitationId, payload.invitationKind, payload.roomTitle)

        /**
         * Builds the invitation from its parts; `null` unless [reason] is an invitation.
         */
        fun of(
            reason: PushReason,
            id: String?,
            kind: GroupInviteLinkPreviewRoomKind?,
            roomTitle: String?,
        ): PushInvitation? {
            // Any other reason yields null, even when an id, kind or title is present.
            if (reason != PushReason.Invitation) return null
            // An invitation reason always yields an invitation, even when all three fields end up
            // null.
            return PushInvitation(
                id = id?.takeIf { it.isNotEmpty() },
                kind = kind,
                roomTitle = roomTitle?.takeIf { it.isNotEmpty() },
            )
        }
    }
}
