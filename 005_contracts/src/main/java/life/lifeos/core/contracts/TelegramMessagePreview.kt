/*
 * Defines a serializable snapshot of one Telegram message: id, text, send time, direction,
 * optional sender and media, and service-message details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
/**
 * Telegram-shaped message preview.
 */
data class TelegramMessagePreview(
    val id: Long,
    /** Media kind attached to the message, if any. */
    @EncodeDefault
    val media: TelegramMediaKind? = null,
    /** Own-posted message vs incoming from peer. */
    val outgoing: Boolean,
    @EncodeDefault
    val senderName: String? = null,
    val sentAt: String,
    /** True when this is a Telegram service/system message. */
    val service: Boolean,
    /** Details of a service (system) message, if any. */
    val serviceInfo: TelegramServiceInfo? = null,
    val text: String,
)
