/*
 * Defines a serializable view of a secret request whose JSON keys match the property names, with
 * fields, state and target encoded through their own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SecretRequestView(
    @SerialName("agentId")
    @EncodeDefault
    val agentId: String? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("fields")
    val fields: List<@Serializable(with = SecretRequestFieldSerializer::class) SecretRequestField>,
    @SerialName("filledAt")
    @EncodeDefault
    val filledAt: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("purpose")
    val purpose: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("service")
    val service: String,
    @SerialName("state")
    @Serializable(with = SecretRequestStateSerializer::class)
    val state: SecretRequestState,
    @SerialName("target")
    @Serializable(with = SecretRequestTargetSerializer::class)
    val target: SecretRequestTarget
)
