/*
 * Carries one found Telegram message as a serializable record, where file name, media kind and
 * sender may be absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramFoundMessage(
    val fileName: String? = null,
    val id: Long,
    @EncodeDefault val media: TelegramMediaKind? = null,
    val outgoing: Boolean,
    @EncodeDefault val senderName: String? = null,
    val sentAt: String,
    val text: String,
)
