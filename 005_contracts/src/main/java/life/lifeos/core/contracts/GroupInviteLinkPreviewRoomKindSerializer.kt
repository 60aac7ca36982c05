package life.lifeos.core.contracts

/**
 * Decodes through GroupInviteLinkPreviewRoomKind.of and encodes each value by its raw string.
 */
object GroupInviteLinkPreviewRoomKindSerializer :
    OpenEnumSerializer<GroupInviteLinkPreviewRoomKind>(
        serialName = "GroupInviteLinkPreviewRoomKind",
        factory = GroupInviteLinkPreviewRoomKind.Companion::of,
        raw = { it.raw },
    )
