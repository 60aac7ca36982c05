/*
 * Holds one invite link's state as a serializable value, with timestamps as strings and counts as
 * doubles.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes expiresAt, title and usageLimit appear as explicit nulls instead of being
 * left out when unset.
 */
@Serializable
data class TelegramInviteLink(
    val createdAt: String,
    @EncodeDefault
    val expiresAt: String? = null,
    val link: String,
    val pendingRequests: Double,
    val primary: Boolean,
    val requestApproval: Boolean,
    val revoked: Boolean,
    @EncodeDefault
    val title: String? = null,
    val usage: Double,
    @EncodeDefault
    val usageLimit: Double? = null,
)
