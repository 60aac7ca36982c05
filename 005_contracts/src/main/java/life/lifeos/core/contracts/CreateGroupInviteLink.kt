/*
 * Serializable payload requesting a group invite link.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing expiresAt or maxUses decode to null.
 */
@Serializable
data class CreateGroupInviteLink(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("expiresAt")
    val expiresAt: String? = null,
    @SerialName("maxUses")
    val maxUses: Double? = null,
)
