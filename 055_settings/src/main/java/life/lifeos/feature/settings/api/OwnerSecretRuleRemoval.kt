package life.lifeos.feature.settings.api

import kotlinx.serialization.Serializable

/**
 * Result of an owner secret rule removal; [boxRevoked] tells whether the
 * box was revoked.
 */
@Serializable
data class OwnerSecretRuleRemoval(val boxRevoked: Boolean)
