/*
 * Passes a sync read candidate to the chat model's read call and returns its Result unchanged.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.sync.ReadCandidate

internal suspend fun readCandidate(model: TelegramChatModel, candidate: ReadCandidate): Result<Unit> = model.read(candidate)
