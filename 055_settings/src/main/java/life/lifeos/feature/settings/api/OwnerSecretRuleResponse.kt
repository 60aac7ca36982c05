/*
 * Declares the serializable wrapper for one OwnerSecretRule in a response body.
 */
package life.lifeos.feature.settings.api

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.OwnerSecretRule

@Serializable
internal data class OwnerSecretRuleResponse(val rule: OwnerSecretRule)
