/*
 * Serializable record of a group invite link with JSON keys matching property names; timestamps
 * stay plain strings and counts are Doubles.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupInviteLink(
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("createdBy")
    val createdBy: AuthUser,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("id")
    val id: String,
    @SerialName("maxUses")
    @EncodeDefault
    val maxUses: Double? = null,
    @SerialName("revokedAt")
    @EncodeDefault
    val revokedAt: String? = null,
    @SerialName("url")
    @EncodeDefault
    val url: String? = null,
    @SerialName("uses")
    val uses: Double,
)
