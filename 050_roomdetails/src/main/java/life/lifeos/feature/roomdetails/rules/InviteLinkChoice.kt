/*
 * Turns the chosen lifetime and use cap into a create-link request, stamping expiry from the
 * caller's clock.
 */
package life.lifeos.feature.roomdetails.rules

import java.time.Instant
import java.time.temporal.ChronoUnit

import life.lifeos.core.contracts.CreateGroupInviteLink

/** Lifetime and use limit picked for a new invite link. */
data class InviteLinkChoice(
    val lifetime: InviteLinkLifetime = InviteLinkLifetime.Week,
    val maxUses: Int = InviteLinkLimits.default,
) {
    /**
     * Expiry is now plus the lifetime, cut to whole seconds, so 10:15:30.7 with Hour becomes
     * 11:15:30; a null duration sends no expiry.
     */
    fun input(clientRequestId: String, now: Instant): CreateGroupInviteLink = CreateGroupInviteLink(
        clientRequestId = clientRequestId,
        expiresAt = lifetime.lifetime?.let { now.plus(it).truncatedTo(ChronoUnit.SECONDS).toString() },
        maxUses = maxUses.toDouble(),
    )
}
