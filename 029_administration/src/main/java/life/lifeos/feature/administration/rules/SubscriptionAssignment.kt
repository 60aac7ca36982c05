package life.lifeos.feature.administration.rules

import kotlinx.serialization.Serializable

/**
 * The wire body that replaces a tenant's subscription assignment.
 *
 * `status` is the wire spelling of a [life.lifeos.core.contracts.TenantSubscriptionStatus] and
 * `expiresAt` an ISO-8601 stamp, or null for an open-ended term.
 */
@Serializable
data class SubscriptionAssignment(
    val expiresAt: String?,
    val planId: String,
    val status: String,
)
