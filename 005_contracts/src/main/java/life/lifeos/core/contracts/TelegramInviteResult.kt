package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/** Результат Telegram-команды с приглашением. */
@Serializable
data class TelegramInviteResult(
    val invite: TelegramInviteLink,
    @EncodeDefault val kind: String = "invite",
) : TelegramCommandResult
