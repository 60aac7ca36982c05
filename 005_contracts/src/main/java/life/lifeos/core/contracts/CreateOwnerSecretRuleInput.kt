/*
 * Serializable input where labelId and tool are required and every other field may be omitted from
 * decoded data, defaulting to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class CreateOwnerSecretRuleInput(
    val agentId: String? = null,
    val env: String? = null,
    val expiresAt: String? = null,
    val labelId: String,
    val roomId: String? = null,
    val scope: SecretRuleScope? = null,
    val tool: String,
)
