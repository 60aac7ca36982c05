/*
 * Serializable invite-link record holding its URL, creator, string timestamps, use count and
 * optional limits.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes serialization write maxUses and revokedAt even when they stay null.
 */
@Serializable
data class IssuedGroupInviteLink(
    val createdAt: String,
    val createdBy: AuthUser,
    val expiresAt: String,
    val id: String,
    @EncodeDefault val maxUses: Double? = null,
    @EncodeDefault val revokedAt: String? = null,
    val url: String,
    val uses: Double,
)
