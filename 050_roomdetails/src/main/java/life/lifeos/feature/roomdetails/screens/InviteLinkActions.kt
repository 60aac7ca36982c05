package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.contracts.GroupInviteLink

/** Callbacks for copying, sharing (optional) and revoking a group invite link. */
class InviteLinkActions(
    val onCopy: (String) -> Unit,
    val onShare: ((String) -> Unit)?,
    val onRevoke: (GroupInviteLink) -> Unit,
)
