package life.lifeos.core.contracts

/**
 * Decodes through GroupInvitationStatus.of and encodes raw, so a value such as "archived" becomes
 * Unknown("archived").
 */
internal object GroupInvitationStatusSerializer : OpenEnumSerializer<GroupInvitationStatus>(
    name = "GroupInvitationStatus",
    factory = GroupInvitationStatus.Companion::of,
    rawOf = { it.raw },
)
