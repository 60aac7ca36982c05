/*
 * A single-method search contract: given a query, it suspends and returns a command status wrapped
 * in TelegramWrite.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramMessageQuery
import life.lifeos.core.telegram.TelegramWrite

/**
 * Ищет сообщения по запросу [TelegramMessageQuery].
 */
fun interface MessageSearcher {
    suspend fun search(query: TelegramMessageQuery): TelegramWrite<TelegramCommandStatus>
}
