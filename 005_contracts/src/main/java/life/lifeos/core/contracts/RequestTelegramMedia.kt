/*
 * Serializable message holding one string, written under the field name key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RequestTelegramMedia(
    @SerialName("key") val key: String,
)
