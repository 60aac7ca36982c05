/*
 * Adapts GroupMemberRole to OpenEnumSerializer, mapping values to raw strings and back through of.
 */
package life.lifeos.core.contracts

/**
 * Decoding cannot fail on new strings: "owner" becomes Unknown("owner"), while "admin" yields
 * Admin.
 */
object GroupMemberRoleSerializer :
    OpenEnumSerializer<GroupMemberRole>(
        serialName = "GroupMemberRole",
        decode = GroupMemberRole.Companion::of,
        rawOf = { it.raw },
    )
