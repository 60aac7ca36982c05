/*
 * Serializable request body carrying a list of peer strings under the JSON key "peers".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramPreviewRequest(
    @SerialName("peers")
    val peers: List<String>
)
