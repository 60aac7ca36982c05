package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

// One entry of `done.hits[]`: a matched message together with its text.
// Unlike the match items it carries no `score`.
@Serializable
data class TelegramAgentSearchDoneHitsItem(
    val chatId: String,
    val chatTitle: String,
    @EncodeDefault val fileName: String? = null,
    // Kind literal of the attached media (`photo`/`file`/…), if any, so a
    // hit with empty text is still identifiable.
    @EncodeDefault
    @Serializable(with = TelegramMediaKindSerializer::class)
    val media: TelegramMediaKind? = null,
    val messageId: Double,
    val outgoing: Boolean,
    @EncodeDefault val senderName: String? = null,
    val sentAt: String,
    val text: String,
)
