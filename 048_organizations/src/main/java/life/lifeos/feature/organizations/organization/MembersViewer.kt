package life.lifeos.feature.organizations.organization

import life.lifeos.feature.organizations.rules.OrganizationAuthority
import life.lifeos.feature.organizations.rules.OrganizationMember

/**
 * What the viewer is allowed to do with members.
 *
 * [currentUserId] flags the viewer's own row, and [open] handles a tapped row.
 */
internal class MembersViewer(
    val authority: OrganizationAuthority,
    val currentUserId: String?,
    val open: (OrganizationMember) -> Unit,
)
