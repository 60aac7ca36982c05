/*
 * Serializable account identity made of a required display name with an optional photo and
 * username.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Photo and username default to null when absent, but EncodeDefault keeps them from being skipped
 * as defaults when encoding.
 */
@Serializable
data class TelegramAccountIdentity(
    @SerialName("displayName")
    val displayName: String,
    @SerialName("photo")
    @EncodeDefault
    val photo: TelegramMediaRef? = null,
    @SerialName("username")
    @EncodeDefault
    val username: String? = null,
)
