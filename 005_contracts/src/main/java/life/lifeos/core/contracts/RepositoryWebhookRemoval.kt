/*
 * Reports a webhook removal with its revision; EncodeDefault keeps removed in the output even at
 * its default true.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RepositoryWebhookRemoval(
    @SerialName("removed") @EncodeDefault val removed: Boolean = true,
    @SerialName("revision") val revision: Long,
)
