/*
 * Gives OpenEnumSerializer the serial name, of for decoding, and raw for encoding.
 */
package life.lifeos.core.contracts

internal object GroupInvitationStatusSerializer : OpenEnumSerializer<GroupInvitationStatus>(
    serialName = "GroupInvitationStatus",
    decode = GroupInvitationStatus.Companion::of,
    rawOf = { it.raw },
)
