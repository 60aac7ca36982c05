/*
 * Serializable record of one Telegram peer, holding its chat id, kind, title and whether it is a
 * contact or listed.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes members and username serialize as explicit null when left unset.
 */
@Serializable
data class TelegramAgentFoundPeer(
    val chatId: String,
    val contact: Boolean,
    val kind: TelegramPeerKind,
    val listed: Boolean,
    @EncodeDefault val members: Double? = null,
    val title: String,
    @EncodeDefault val username: String? = null,
)
