/*
 * Pairs a group invitation with its row test id, pending flag and action.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.contracts.GroupInvitation

internal class InvitationEntry(
    val invitation: GroupInvitation,
    val rowTestId: String,
    val pending: Boolean,
    val action: InvitationAction,
)
