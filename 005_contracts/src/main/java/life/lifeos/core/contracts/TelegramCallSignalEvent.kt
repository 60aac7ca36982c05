package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** `telegram.call.signal`: signaling payload for a Telegram call. */
@Serializable
data class TelegramCallSignalEvent(
    val accountId: String,
    val callId: String,
    val data: String,
    @EncodeDefault val kind: String = "telegram.call.signal",
    @EncodeDefault val v: Long = 1L,
)
