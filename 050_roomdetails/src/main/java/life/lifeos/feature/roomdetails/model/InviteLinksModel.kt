package life.lifeos.feature.roomdetails.model

import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.contracts.IssuedGroupInviteLink

/** The plain [GroupInviteLink] view of an issued link. */
internal val IssuedGroupInviteLink.shown: GroupInviteLink
    get() = GroupInviteLink(createdAt, createdBy, expiresAt, id, maxUses, revokedAt, url, uses)
