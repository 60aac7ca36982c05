/*
 * Holds the nested found value of OpenTelegramChat: a commandId and a peer string, and decoding
 * fails if either key is missing.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OpenTelegramChatFound(
    @SerialName("commandId")
    val commandId: String,
    @SerialName("peer")
    val peer: String
)
