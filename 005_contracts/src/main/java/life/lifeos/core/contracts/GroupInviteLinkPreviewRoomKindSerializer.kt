/*
 * Adapts GroupInviteLinkPreviewRoomKind to OpenEnumSerializer, mapping values to strings through
 * raw and back through Companion.of.
 */
package life.lifeos.core.contracts

object GroupInviteLinkPreviewRoomKindSerializer :
    OpenEnumSerializer<GroupInviteLinkPreviewRoomKind>(
        serialName = "GroupInviteLinkPreviewRoomKind",
        decode = GroupInviteLinkPreviewRoomKind.Companion::of,
        rawOf = { it.raw },
    )
