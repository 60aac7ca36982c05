/*
 * Serializable webhook record that ties a native hook id, a profile and a receiver URL to a Long
 * revision.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State defaults to active, and EncodeDefault makes the encoder write it even when it is left at
 * that default.
 */
@Serializable
data class RepositoryWebhook(
    @SerialName("nativeHookId") val nativeHookId: String,
    @SerialName("profile") val profile: RepositoryWebhookProfile,
    @SerialName("receiverUrl") val receiverUrl: String,
    @SerialName("revision") val revision: Long,
    @SerialName("state") @EncodeDefault val state: String = "active",
)
