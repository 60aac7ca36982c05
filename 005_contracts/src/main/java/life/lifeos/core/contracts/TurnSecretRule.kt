package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A rule granting a secret to a tool, optionally limited to an env and an expiry time. */
@Serializable
data class TurnSecretRule(
    @SerialName("env")
    val env: String? = null,
    @SerialName("expiresAt")
    @EncodeDefault
    val expiresAt: Double? = null,
    @SerialName("grantedAt")
    val grantedAt: Double,
    @SerialName("label")
    val label: String,
    @SerialName("tool")
    val tool: String,
)
