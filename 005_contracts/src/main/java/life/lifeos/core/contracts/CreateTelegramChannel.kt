/*
 * Serializable request to create a Telegram channel, with each JSON key set explicitly and kind
 * encoded by TelegramChannelKindSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * about and members default to null, so either key may be omitted on decoding, while
 * clientRequestId, kind and title must be present.
 */
@Serializable
public data class CreateTelegramChannel(
    @SerialName("about")
    public val about: String? = null,
    @SerialName("clientRequestId")
    public val clientRequestId: String,
    @SerialName("kind")
    @Serializable(with = TelegramChannelKindSerializer::class)
    public val kind: TelegramChannelKind,
    @SerialName("members")
    public val members: List<String>? = null,
    @SerialName("title")
    public val title: String,
)
