package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Плашка «ответ на»: [id] исходного сообщения и необязательные данные для показа. */
@Serializable
data class TelegramReplyPreview(
    val id: Long,
    @EncodeDefault @Serializable(with = TelegramMediaKindSerializer::class) val media: TelegramMediaKind? = null,
    @EncodeDefault val senderName: String? = null,
    @EncodeDefault val text: String? = null,
)
