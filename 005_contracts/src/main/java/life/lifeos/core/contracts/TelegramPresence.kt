package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

// Присутствие в Телеграме: время последнего визита (если известно) и
// статус [TelegramPresenceStatus].
@Serializable
data class TelegramPresence(
    @EncodeDefault val seenAt: String? = null,
    val status: TelegramPresenceStatus,
)
