/*
 * Keeps a room's invite-link list current: filters it to usable links and folds issued or revoked
 * links into a possibly null list, matched by id.
 */
package life.lifeos.feature.roomdetails.rules

import java.time.Instant

import life.lifeos.core.contracts.GroupInviteLink
import life.lifeos.core.format.ServerDate

object InviteLinkBoard {
    fun active(links: List<GroupInviteLink>, now: Instant): List<GroupInviteLink> = links.filter { link ->
        val expires = ServerDate.parse(link.expiresAt)
        val maximum = link.maxUses
        // Usable means unrevoked, expiry absent or after now, and uses below the cap: 4 uses of 5
        // passes, 5 of 5 fails.
        link.revokedAt == null && (expires == null || expires.isAfter(now)) && (maximum == null || link.uses < maximum)
    }

    fun withIssued(links: List<GroupInviteLink>?, issued: GroupInviteLink): List<GroupInviteLink> =
        listOf(issued) + (links ?: emptyList()).filterNot { it.id == issued.id }

    fun withRevoked(links: List<GroupInviteLink>?, revoked: GroupInviteLink): List<GroupInviteLink> =
        (links ?: emptyList()).map { if (it.id == revoked.id) revoked else it }
}
