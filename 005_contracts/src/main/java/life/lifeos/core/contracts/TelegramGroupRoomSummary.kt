package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Per-room summary: the binding id and state together with the chat
 * title and the chat kind.
 */
@Serializable
public data class TelegramGroupRoomSummary(
    @SerialName("bindingId")
    public val bindingId: String? = null,
    @SerialName("chatKind")
    public val chatKind: TelegramGroupChatKind,
    @SerialName("chatTitle")
    public val chatTitle: String,
    @SerialName("ownedByMe")
    public val ownedByMe: Boolean,
    @SerialName("state")
    public val state: TelegramGroupBindingState,
    /**
     * Forum topic id, or `null` when there is no topic. Always encoded,
     * even when `null`.
     */
    @SerialName("topicId")
    @EncodeDefault
    public val topicId: Double? = null,
)
