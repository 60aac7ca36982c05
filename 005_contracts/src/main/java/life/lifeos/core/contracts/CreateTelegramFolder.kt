/*
 * Serializable request to create a Telegram folder from a title and a list of peers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing.
 */
@Serializable
public data class CreateTelegramFolder(
    @SerialName("clientRequestId")
    public val clientRequestId: String,
    @SerialName("peers")
    public val peers: List<String>,
    @SerialName("title")
    public val title: String,
)
