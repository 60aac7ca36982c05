/*
 * Holds one serializable secret rule record, and its JSON keys match the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OwnerSecretRule(
    @SerialName("agentId")
    val agentId: String? = null,
    @SerialName("agentName")
    val agentName: String? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("env")
    val env: String? = null,
    @SerialName("expiresAt")
    @EncodeDefault
    val expiresAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("labelId")
    val labelId: String,
    @SerialName("roomId")
    @EncodeDefault
    val roomId: String? = null,
    @SerialName("roomTitle")
    @EncodeDefault
    val roomTitle: String? = null,
    @SerialName("scope")
    val scope: SecretRuleScope? = null,
    @SerialName("tool")
    val tool: String,
)
